/*
 * Lists the choices for how often breaking-news notifications are sent, one row per NotifBnFreq,
 * showing its title, description, icon and icon background. Ids 1 to 3 decide which call-to-action
 * icon and whether the recommended label appear. Tapping a row stores the chosen level as id minus
 * one, both as an analytics user property and through Tools.putBreakingState, then opens
 * SettingsActivity when the adapter was built with "Setting" and SplashActivity otherwise.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.SettingsActivity;
import com.example.hmo.bns.SplashActivity;
import com.example.hmo.bns.models.NotifBnFreq;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class NotifBnFreqencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NotifBnFreq> mDataset;
    private Context context;
    /**
     * Compared with "Setting" on each click, outside any try, so it must not be null; any other
     * value leads to the splash screen.
     */
    private String fromactivity;
    // Provide a suitable constructor (depends on the kind of dataset)
    public NotifBnFreqencyAdapter(ArrayList<NotifBnFreq> frequencies, Context context, String fromactivity) {
        this.mDataset = frequencies;
        this.context = context;
        this.fromactivity = fromactivity;
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notifbnfreq, parent, false);

        NotifBnFreqencyAdapter.myViewHolder myholder = new NotifBnFreqencyAdapter.myViewHolder(v);
        return myholder;
    }

    /**
     * Starts the splash activity with no flags, so it is pushed on top of the current task.
     */
    private void goToDashboard() {

        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);

    }

    private void goToSetting() {

        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A failure anywhere in binding is printed and leaves the row with whatever the recycled
        // view showed.
        try {
            final NotifBnFreq notif = mDataset.get(position);

            if (holder != null) {
                NotifBnFreqencyAdapter.myViewHolder viewHolder = (NotifBnFreqencyAdapter.myViewHolder)holder;
                TextView titlenotif= viewHolder.titlenotif;
                TextView notifdesc= viewHolder.notifdesc;
                View iconblock = viewHolder.iconblock;
                ImageView iconnotif = viewHolder.iconnotif;
                View cview= viewHolder.cview;
                View recomendedblock= viewHolder.recomendedblock;
                ImageView ctaicon = viewHolder.ctaicon;
                ImageView ctaicongrey = viewHolder.ctaicongrey;

                titlenotif.setText(notif.getTitle());
                notifdesc.setText(notif.getDescription());
                // getIcon() and getBackground() are used as resource ids, not colours or paths.
                iconnotif.setImageResource(notif.getIcon());
                iconblock.setBackgroundResource(notif.getBackground());
                // Ids 1 to 3 are the handled choices. Id 1 shows the coloured call-to-action and
                // hides the recommended label, while 2 and 3 show the grey one and the label. Other
                // ids change none of these views.
                if(notif.getId() == 1){  recomendedblock.setVisibility(View.GONE);ctaicon.setVisibility(View.VISIBLE);  ctaicongrey.setVisibility(View.GONE); }
                else if(notif.getId() == 2){ recomendedblock.setVisibility(View.VISIBLE);ctaicon.setVisibility(View.GONE);  ctaicongrey.setVisibility(View.VISIBLE); }
                else if(notif.getId() == 3){ recomendedblock.setVisibility(View.VISIBLE);ctaicon.setVisibility(View.GONE);  ctaicongrey.setVisibility(View.VISIBLE); }
                // The listener is replaced at each bind, so it always captures the item now at
                // this position.
                cview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // Ids map to levels by subtracting one: id 2 gives 1, stored as
                            // "Level_1" under the "BreakingState" property; an id outside 1 to 3
                            // still produces a label, such as "Level_4" for 5.
                            int breakingStateOnFirebase = notif.getId()-1;
                            String breakingStateOnFirebaseAsString = "Level_" + breakingStateOnFirebase;
                            Tools.firebaseUserProperty(context,"BreakingState", breakingStateOnFirebaseAsString);

                        } catch (Exception e) {
                        }

                        // Uses the same id-minus-one mapping as the property: 1→0, 2→1, 3→2. Other
                        // ids store nothing but still navigate below. Case 3 is last, so no break
                        // is needed.
                        switch (notif.getId()) {

                            case 1:
                                try {
                                    Tools.putBreakingState(context,0);
                                } catch (Exception e) {
                                }
                                break;

                            case 2:
                                try {
                                    Tools.putBreakingState(context,1);
                                } catch (Exception e) {
                                }
                                break;

                            case 3:
                                try {
                                    Tools.putBreakingState(context,2);
                                } catch (Exception e) {
                                }

                        }

                        // Navigation happens after the level is stored, even if storing failed,
                        // since those failures are swallowed.
                        if(fromactivity.equals("Setting")) {goToSetting();}
                        else{ goToDashboard();}

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }







    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView titlenotif;
        public TextView notifdesc;
        public ImageView iconnotif;
        public LinearLayout iconblock;
        public RelativeLayout cview;
        public TextView recomendedblock;
        public ImageView ctaicon;
        public ImageView ctaicongrey;


        public myViewHolder(View v) {
            super(v);
            cview = (RelativeLayout) v.findViewById(R.id.cview);
            iconblock = (LinearLayout) v.findViewById(R.id.iconblock);
            iconnotif = (ImageView) v.findViewById(R.id.iconnotif);
            titlenotif = (TextView) v.findViewById(R.id.titlenotif);
            notifdesc = (TextView) v.findViewById(R.id.notifdesc);
            recomendedblock = (TextView) v.findViewById(R.id.recomendedblock);
            ctaicon = (ImageView) v.findViewById(R.id.ctaicon);
            ctaicongrey = (ImageView) v.findViewById(R.id.ctaicongrey);

        }
    }
}
