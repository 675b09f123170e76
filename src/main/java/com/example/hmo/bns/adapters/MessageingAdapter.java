/*
 * Shows a chat conversation as a scrolling list, one row per Messaging item, with every row
 * inflated from the same layout that holds both an own-message block and an other-party block.
 * Binding picks one block from getIsme(), hides the other, and fills in text, relative time, a
 * photo or typing indicator, and an optional chat image loaded with Glide. A long press on an own
 * message opens alertPopMessaging and hands it the message, the same backing list and this
 * adapter, so the dialog works on the list this adapter reads. The whole bind runs inside one
 * catch-all try, so any failure leaves the row partly bound from whatever the recycled view last
 * showed.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.Messaging;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.alertPopMessaging;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

public class MessageingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference, not copied: the long-press dialog receives this same list, so changes
     * made there or by the owner appear here once the adapter is notified.
     */
    private ArrayList<Messaging> mDataset;
    /**
     * Must be an Activity for the long-press dialog, which casts it to get the fragment manager.
     */
    private Context context;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MessageingAdapter(ArrayList<Messaging> messages, Context context) {
            this.mDataset = messages;
            this.context = context;
        }

        /**
         * Lets the anonymous listener hand over the adapter, since inside the listener `this`
         * means the listener.
         */
        private MessageingAdapter getAdapter() {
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
            // create a new view
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);
            // viewType is ignored and every row uses the same holder type, which the cast in
            // onBindViewHolder depends on.
            MessageingAdapter.myViewHolder myholder = new MessageingAdapter.myViewHolder(layout);
            return myholder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            try {
                final Messaging message = mDataset.get(position);

                if (holder != null) {
                    MessageingAdapter.myViewHolder viewHolder = (MessageingAdapter.myViewHolder)holder;
                    final TextView messageText = viewHolder.messageText;
                    ImageView recieverPhoto = viewHolder.recieverPhoto;
                    final TextView ago = viewHolder.ago;
                    View cLogReciever = viewHolder.reciever;
                    View cLogSender = viewHolder.sender;
                    final TextView messagetextsender = viewHolder.messagetextsender;
                    User.getUser(context, true);
                    // Rows are recycled, so each branch sets the visibility of both blocks
                    // explicitly; skipping one would let a reused row show both.
                    if(message.getIsme()) {
                        cLogReciever.setVisibility(View.GONE);
                        cLogSender.setVisibility(View.VISIBLE);
                        try {
                            messagetextsender.setText(message.getMessage());
                        } catch (Exception e) {
                        }
                        try {
                            // getAgo() is expected to hold a numeric string; text such as ""
                            // throws NumberFormatException, which is logged, and the label keeps
                            // its previous text.
                            String timeAgo = TimeUtils.ago(Long.parseLong(message.getAgo()), context, false);
                            viewHolder.ago_sender.setText(timeAgo);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // A new listener replaces the old one at each bind, so it always captures
                        // the message now at this position.
                        viewHolder.sender.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                alertPopMessaging alert = new alertPopMessaging();
                                alert.message = message;
                                alert.messagingDataset = mDataset;
                                alert.messagngAdapter = getAdapter();
                                // The dialog is not shown while the activity is finishing; the
                                // cast runs at click time, outside the bind's try.
                                if (!((Activity) context).isFinishing()) {
                                    //show dialog
                                    alert.show(((Activity) context).getFragmentManager(), "");
                                }
                                return true;
                            }
                        });
                        // An empty image value means a text-only message, which gets the
                        // right-hand bubble; otherwise the bubble is made transparent and the
                        // image is loaded with disk caching turned off, so it is fetched again
                        // after leaving the memory cache.
                        if(message.getImageChat().isEmpty()){
                            viewHolder.img_chat.setVisibility(View.GONE);
                            viewHolder.blocktxt.setBackground(ContextCompat.getDrawable(context, R.drawable.chatbox_right));
                        }else {
                            viewHolder.blocktxt.setBackgroundColor(Color.parseColor("#00000000"));
                            viewHolder.img_chat.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(message.getImageChat())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .into(viewHolder.img_chat);
                        }

                    }else {//reciever

                        // The typing indicator exists only on the other-party side and is hidden
                        // explicitly when not typing, because the view may be recycled.
                        if (message.isIstypin()) {
                            viewHolder.istypingimg.setVisibility(View.VISIBLE);
                            // Loads an animated image from a fixed remote address, again without
                            // disk caching.
                            Glide.with(context).load("https://lh3.googleusercontent.com/-1TyL9wMjdDk/YTnP_HhmGVI/AAAAAAAAWOw/V5BKtB45-mIXd_bk8B-NuEx2mpdtBK-kQCLcBGAsYHQ/s16000/loading.gif").apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewHolder.istypingimg);
                        }else{
                            viewHolder.istypingimg.setVisibility(View.GONE);
                        }
                        try {
                            cLogSender.setVisibility(View.GONE);
                            cLogReciever.setVisibility(View.VISIBLE);
                        }catch (Exception ex){}
                        try {
                            // Photo failures are ignored, leaving whatever image the recycled view
                            // held.
                            User sender = message.getUser();
                            sender.putPhoto(context, recieverPhoto,false);
                        }catch (Exception ex){}
                        //set ago
                        try {

                            String ago_text = TimeUtils.ago(Long.parseLong(message.getAgo()), context, false);
                            ago.setText(ago_text);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            messageText.setText(message.getMessage());
                        } catch (Exception e) {
                        }

                        // Same text-or-image choice as the own-message side, but using the
                        // left-hand bubble and the other-party image view; both sides write the
                        // shared blocktxt background.
                        if(message.getImageChat().isEmpty()){
                            viewHolder.img_chat_reviever.setVisibility(View.GONE);
                            viewHolder.blocktxt.setBackground(ContextCompat.getDrawable(context, R.drawable.chatbox_left));
                        }else {
                            viewHolder.blocktxt.setBackgroundColor(Color.parseColor("#00000000"));
                            viewHolder.img_chat_reviever.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(message.getImageChat())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .into(viewHolder.img_chat_reviever);
                        }
                    }
                }

            } catch (Exception ex) {
            }

        }

        /**
         * Looks up each child view once per inflated row so binding does no repeated searches.
         */
        public static class myViewHolder extends RecyclerView.ViewHolder {

            public ImageView recieverPhoto;
            public ImageView senderphoto;

            public TextView messagetextsender;
            public TextView messageText;
            public TextView ago_sender;
            public TextView ago;
            public LinearLayout reciever;
            public LinearLayout sender;
            public ImageView istypingimg;
            public ImageView img_chat;
            public ImageView img_chat_reviever;
            public View blocktxt;



            public myViewHolder(View v) {
                super(v);
                recieverPhoto = (ImageView) v.findViewById(R.id.recieverPhoto);
                messageText = (TextView) v.findViewById(R.id.messageTextreciever);
                ago = (TextView) v.findViewById(R.id.ago);
                reciever = (LinearLayout) v.findViewById(R.id.reciever);
                sender = (LinearLayout) v.findViewById(R.id.sender);
                senderphoto = (ImageView) v.findViewById(R.id.senderphoto);
                messagetextsender = (TextView) v.findViewById(R.id.messagetextsender);
                ago_sender = (TextView) v.findViewById(R.id.ago_sender);
                istypingimg = (ImageView) v.findViewById(R.id.istypingimg);
                img_chat = (ImageView) v.findViewById(R.id.img_chat);
                img_chat_reviever = (ImageView) v.findViewById(R.id.img_chat_reviever);
                blocktxt =  v.findViewById(R.id.blocktxt);

            }
        }


}
