/*
 * Binds a list of ad-report reasons to dialog rows for one NativeAd and its attachment string.
 * Each row shows only its title. A click switches on the reason id: 0 closes, 1 to 6 send a fixed
 * localized reason text through report, and 9 opens Pop_Ads_OtherReason with the same ad and
 * attachment for a free-text reason. After a handled id, the listener dismisses the hosting
 * dialog.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.OptionDialogAdsReason;
import com.example.hmo.bns.pops.Pop_Ads_OtherReason;
import com.example.hmo.bns.tools.Tools;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

public class OptionReportAdsReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row per reason; getType is also reported as the view type, though every row uses the
     * same layout.
     */
    private ArrayList<OptionDialogAdsReason> mDataset;
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Ad being reported; passed unchanged to reportAds and to the other-reason dialog, as is
     * attachment.
     */
    private NativeAd ad;
    private String attachment;
    public OptionReportAdsReasonAdapter(ArrayList<OptionDialogAdsReason> dataset, Context context, DialogFragment dialogFragment, NativeAd ad,String attachment) {
        mDataset = dataset;
        this.context=context;
        this.dialogFragment=dialogFragment;
        this.ad=ad;
        this.attachment=attachment;
    }

    /**
     * The toast is shown before the send, so the user sees the confirmation even when reportAds
     * throws, and that exception is swallowed.
     */
    private void report(String msg){
        Tools.showToast(context.getResources().getString(R.string.report_ads_recieved),context);
        try {
            DAOG2.reportAds(context,msg,ad,attachment);
        }catch (Exception ex){}

    }

    /**
     * Holds the icon and title views; this row layout has no description view.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public View cview;
        public ImageButton iconOption;
        public TextView titleOption;

        public myViewHolder(View view) {
            super(view);
            cview = view.findViewById(R.id.bannsource);
            iconOption=view.findViewById(R.id.iconOpion);
            titleOption=view.findViewById(R.id.titleOption);

        }

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_optionsreportcomment, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return  mDataset.size();
    }

    /**
     * Only the title is set; the icon keeps whatever the layout gives it.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            final OptionDialogAdsReason option = mDataset.get(position);
            if (holder != null) {
                final myViewHolder mholder = (myViewHolder) holder;
                View v=mholder.cview;

                mholder.titleOption.setText(option.getTitle());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ids without a case do nothing but reach the dismiss below.
                        switch (option.getId()) {
                            case 0: {
                                dialogFragment.dismiss();
                                break;
                            }

                            // Hands the ad and attachment to the free-text dialog, which sends the
                            // report itself; it is not shown while the activity is finishing.
                            case 9:{

                                Pop_Ads_OtherReason fragment=new Pop_Ads_OtherReason();
                                fragment.ad=ad;
                                fragment.attachment=attachment;
                                if (!((Activity)context).isFinishing()) {
                                    fragment.show(((Activity)context).getFragmentManager(), "");
                                }

                                break;
                            }
                            case 1:{

                                // The message is the localized resource text, so id 1 sends the
                                // nudity_or_pornography string in the device language, and ids 2
                                // to 6 work the same way.
                                report(context.getResources().getString(R.string.nudity_or_pornography));

                                break;
                            }
                            case 2:{

                                report(context.getResources().getString(R.string.fraudulent_or_misleading_claims));

                                break;
                            }
                            case 3:{

                                report(context.getResources().getString(R.string.prohibited_content));

                                break;
                            }case 4:{

                                report(context.getResources().getString(R.string.violence_or_harm_to_others));

                                break;
                            }case 5:{

                                report(context.getResources().getString(R.string.offensive_content));

                                break;
                            }case 6:{

                                report(context.getResources().getString(R.string.low_quality_products));

                                break;
                            }




                        }
                        // Closes the reason list after each handled id, including 9, whose own
                        // dialog stays open.
                        dialogFragment.dismiss();
                    }
                });
            }
        }catch (Exception ex){}
    }
}
