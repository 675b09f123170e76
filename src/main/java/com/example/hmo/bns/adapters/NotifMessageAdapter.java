/*
 * Lists message notifications, one row per NotifMessage, each showing the other user's photo,
 * name, last message, trust badge, online marker and relative time, with unread rows highlighted.
 * Tapping a row opens MessagingActivity for that user; the more button and a long press both open
 * popMessageOptions with the notification, the shared backing list and this adapter, so the dialog
 * can change the list this adapter reads. There is no catch-all around binding, so values read
 * outside the small try blocks, such as getMessaging() and its user, must be present or the bind
 * throws.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MessagingActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.NotifMessage;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.popMessageOptions;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

public class NotifMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NotifMessage> mDataset;
    private Context context;
    private Dialog dialog;

    // Provide a suitable constructor (depends on the kind of dataset)
    public NotifMessageAdapter(ArrayList<NotifMessage> notifMessages, Context context) {
        // Stored by reference; popMessageOptions receives this same list.
        this.mDataset = notifMessages;
        // Must be an Activity: the click and option handlers cast it to start the transition and
        // reach the fragment manager.
        this.context = context;
    }

    /**
     * Lets the anonymous listeners hand over the adapter, since inside them `this` means the
     * listener.
     */
    private NotifMessageAdapter getAdapter() {
        return this;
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
        // Every row uses this one layout and holder type, which the cast in onBindViewHolder
        // depends on.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_message, parent, false);
        NotifMessageAdapter.myViewHolder myholder = new NotifMessageAdapter.myViewHolder(v);
        return myholder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NotifMessage notif = mDataset.get(position);
        if (holder != null) {
            NotifMessageAdapter.myViewHolder viewHolder = (NotifMessageAdapter.myViewHolder) holder;
            // Read without a guard, so the message and its user must be non-null.
            User user = notif.getMessaging().getUser();
            user.putPhoto(context, viewHolder.notifPhoto, false);
            viewHolder.username.setText(notif.getMessaging().getUser().getName());
            try {

                viewHolder.lastMessage.setText(notif.getMessaging().getMessage());

            } catch (Exception ex) {
            }
            try {

                // Only a trust level of exactly 1 shows the badge; any other value hides it, and a
                // failure leaves the recycled view's state.
                int trustLevel = notif.getMessaging().getUser().getTrustLevel();
                if(trustLevel == 1){
                    viewHolder.trustedIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.trustedIcon.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
            }

            // In the connected branch the time parse has no guard, so getAgo() must hold a numeric
            // string there; in the other branch a bad value just leaves the previous text.
            if (notif.getMessaging().getUser().isConnected()) {
                viewHolder.userLive.setVisibility(View.VISIBLE);
                String timeAgo = TimeUtils.ago(Long.parseLong(notif.getMessaging().getAgo()), context,false);
                viewHolder.timeAgo.setText(timeAgo);
            } else {
                viewHolder.userLive.setVisibility(View.GONE);
                try{
                    String timeAgoText = TimeUtils.ago(Long.parseLong(notif.getMessaging().getAgo()), context,false);
                    viewHolder.timeAgo.setText(timeAgoText);
                }catch (Exception e){}

            }

            // Seen status sets both the row background and, below, the text colour, so a recycled
            // row never keeps the other state's styling.
            if(notif.getMessaging().getSeen()){
                viewHolder.notificationZone.setBackgroundColor(context.getResources().getColor(R.color.color_bg_white_clear));
            }else{
                viewHolder.notificationZone.setBackgroundColor(context.getResources().getColor(R.color.unread_notif));
            }

            try {
                if(notif.getMessaging().getSeen()){
                    viewHolder.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.color_last_msg));
                }else{
                    viewHolder.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.color_text_black_title));
                }

            }catch (Exception e){ }

            // The listener is replaced at each bind and captures the notification now at this
            // position.
            viewHolder.notificationZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MessagingActivity.class);
                    User user = notif.getMessaging().getUser();
                    // Passing a User through putExtra needs User to be Serializable or Parcelable.
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_in_left);
                }


            });

            // Builds the same options dialog as the long press below, so both gestures behave the
            // same.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popMessageOptions popMessageOptions = new popMessageOptions();
                    popMessageOptions.notification = notif;
                    popMessageOptions.notificationDataset = mDataset;
                    popMessageOptions.adaper = getAdapter();
                    popMessageOptions.show(((Activity)context).getFragmentManager(),"");
                }


            });


            viewHolder.notificationZone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    popMessageOptions popMessageOptions = new popMessageOptions();
                    popMessageOptions.notification = notif;
                    popMessageOptions.notificationDataset = mDataset;
                    popMessageOptions.adaper = getAdapter();
                    popMessageOptions.show(((Activity)context).getFragmentManager(),"");


                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

        }
    }


    /**
     * Holds the row's child views; the fields are package-private and read directly by the
     * adapter.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        View notificationZone;
        ImageView notifPhoto;
        TextView username;
        TextView lastMessage;
        ImageButton userLive;
        TextView timeAgo;
        ImageButton moreButton;
        ImageView trustedIcon;


        public myViewHolder(View v) {
            super(v);
            notificationZone = v.findViewById(R.id.notificationZone);
            notifPhoto = (ImageView) v.findViewById(R.id.notifPhoto);
            username = (TextView) v.findViewById(R.id.username);
            username = (TextView) v.findViewById(R.id.username);
            // The layout id is "timeago" while the field is timeAgo.
            timeAgo = (TextView) v.findViewById(R.id.timeago);
            userLive = (ImageButton) v.findViewById(R.id.userLive);
            moreButton = (ImageButton) v.findViewById(R.id.ic_more);
            lastMessage = (TextView) v.findViewById(R.id.last_message);
            trustedIcon = (ImageView) v.findViewById(R.id.trusted);

        }
    }
}
