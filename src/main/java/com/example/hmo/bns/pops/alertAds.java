/*
 * Builds the list of reasons for reporting a native ad and hands them to
 * OptionReportAdsReasonAdapter, together with this dialog, the ad and the ad's headline as
 * attachment text. The caller sets ad before showing.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.OptionReportAdsReasonAdapter;
import com.example.hmo.bns.models.OptionDialogAdsReason;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

/** "Report this ad": the reasons of OptionReportAdsReasonAdapter (1 to 6, 9 other, 0 cancel) for ad. */
public class alertAds extends DialogFragment {
    public NativeAd ad;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_reason_report_ads);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ArrayList<OptionDialogAdsReason> reasons = new ArrayList<>();
        int[] titles = {R.string.nudity_or_pornography, R.string.fraudulent_or_misleading_claims, R.string.prohibited_content,
                R.string.violence_or_harm_to_others, R.string.offensive_content, R.string.low_quality_products};
        // Ids follow array order: titles[0] becomes id 1 and titles[5] becomes id 6. Other and
        // Cancel are added after with the fixed ids 9 and 0, so a ninth title would take id 9, the
        // same as Other.
        for (int i = 0; i < titles.length; i++) reasons.add(new OptionDialogAdsReason(i + 1, getString(titles[i]), 0));
        reasons.add(new OptionDialogAdsReason(9, getString(R.string.other), 0));
        reasons.add(new OptionDialogAdsReason(0, getString(R.string.cancel), 0));

        // If reading the headline throws, for instance when ad is null, the catch keeps the empty
        // string and the list is still built.
        String attachment = "";
        try {
            attachment = ad.getHeadline();
        } catch (Exception ignored) {
        }
        RecyclerView list = dialog.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new OptionReportAdsReasonAdapter(reasons, getActivity(), this, ad, attachment));
        return dialog;
    }
}
