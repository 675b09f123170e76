/*
 * Shows a full-width, title-less dialog where the user writes why they report a native ad. A
 * reason that is non-empty after trimming is sent with DAOG2.reportAds together with ad and
 * attachment. A toast then confirms and the dialog closes. ad and attachment are public fields
 * read only when Send is tapped, so they must be set by then.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.tools.Tools;
import com.google.android.gms.ads.nativead.NativeAd;

/** Reports ad with a reason the user writes. */
public class Pop_Ads_OtherReason extends DialogFragment {
    public NativeAd ad;
    public String attachment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView; Android throws if a window
        // feature is requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_other_reason);
        // Called after the content is set, this widens the window to the screen width while its
        // height follows the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        EditText reasonText = dialog.findViewById(R.id.reasonText);
        dialog.findViewById(R.id.icclose).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.btnSendReason).setOnClickListener(v -> {
            // Because of the trim, a reason of only spaces counts as empty. It shows the prompt
            // toast and keeps the dialog open.
            String reason = reasonText.getText().toString().trim();
            if (reason.isEmpty()) {
                Tools.showToast(getString(R.string.write_reason), getActivity());
                return;
            }
            DAOG2.reportAds(getActivity(), reason, ad, attachment);
            Tools.showToast(getString(R.string.report_ads_recieved), getActivity());
            dismiss();
        });
        return dialog;
    }
}
