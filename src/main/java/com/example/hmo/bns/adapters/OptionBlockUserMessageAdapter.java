/*
 * Fills a RecyclerView list of chat options shown inside a dialog, one row per Optionchat, and
 * carries out the chosen action on the other user in the conversation when a row is tapped.
 * onCreateViewHolder inflates each row from one layout, and onBindViewHolder fills in the icon and
 * texts and attaches a click listener. The listener picks its action by option id and then
 * dismisses the dialog that hosts the list. Option 2's label and icon come from the user's block
 * state when the row is bound, and the listener reads that state again when the row is tapped.
 */
package com.example.hmo.bns.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MessagesACtivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Optionchat;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class OptionBlockUserMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  

    /**
     * The dialog that holds this list; it is dismissed after every row click.
     */
    private DialogFragment dialogFragment;
    private ArrayList<Optionchat> mDataset;
    /**
     * The other participant whose conversation and block status the options act on.
     */
    private  User chatUser;
    private Context context;



    public OptionBlockUserMessageAdapter(ArrayList<Optionchat> mDataset, Context context,DialogFragment dialogFragment,User user) {
        this.mDataset = mDataset;
        this.context = context;
        this.dialogFragment=dialogFragment;
        this.chatUser=user;

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each option, but onCreateViewHolder ignores it and inflates the
        // same row layout for every type.
        return mDataset.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The whole bind is wrapped, so any exception, including a failed cast to myViewHolder,
        // leaves the row unbound without reaching the caller.
        try{
        final Optionchat optionChat = mDataset.get(position);
      

        if(holder == null)
            return;

        myViewHolder  myHolder = (myViewHolder) holder;


        View cview = myHolder.cview;
        final ImageView iconOption = myHolder.iconOption;
        final TextView titleOption = myHolder.titleOption;
        final TextView descriptionOption = myHolder.descriptionOption;

        iconOption.setImageResource(optionChat.getIcon());
        titleOption.setText(optionChat.getTitle());
        descriptionOption.setText(optionChat.getDescription());

        //option 2 toggles between block and unblock
        if(optionChat.getId()==2)
        {
            int idImage = R.drawable.btn_action_bann_user;
            // Option 2's wording is chosen here. A user who is not blocked gets the block text and
            // ban icon, and a blocked user gets the unblock text and unblock icon.
            if(!chatUser.isUserBlocked(context))
            {
                titleOption.setText(context.getResources().getString(R.string.blockthisuser));
                descriptionOption.setText(context.getResources().getString(R.string.clicktoblockuser));
                 idImage = R.drawable.btn_action_bann_user;

            }
            else{
                titleOption.setText(context.getResources().getString(R.string.unblockthisuser));
                descriptionOption.setText(context.getResources().getString(R.string.clicktounblockuser));
                idImage = R.drawable.btn_action_bann_unblockuser;
            }

            iconOption.setImageResource(idImage);

        }







        cview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The option's id, not its list position, selects the action; ids other than 1 and
                // 2 match no case and only dismiss the dialog.
                int index = optionChat.getId();

                Intent intent = null;
                String toast="";

                try {


                    switch (index) {

                        case 1: {
                            //delete conversation
                            DAOG2.deleteconversation(context,chatUser);
                            Tools.toast(context, context.getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);


                            intent = new Intent(context, MessagesACtivity.class);
                            context.startActivity(intent);

                        }
                        break;

                        case 2: {
                            //block or unblock the user
                            if (chatUser.isUserBlocked(context)) {
                                chatUser.unblockUser(context);

                                //engagement tracking
                                DBS.trackengagement(chatUser,20);
                                Comment.trackengagement(context,chatUser,20);


                               toast=   context.getResources().getString(R.string.you_have_deblocked);
                            } else {
                                chatUser.blockUser(context);

                                //engagement tracking
                                Comment.trackengagement(context, chatUser, -20);
                                toast=  context.getResources().getString(R.string.you_have_blocked);
                            }




                            // Both branches assign the toast text before this call.
                            Tools.showToast(toast,context);

                        }
                        break;






                    }//switch

                } catch (Exception ee) {


                }

                // Dismissal sits outside the try, so the dialog still closes when an action
                // throws.
                dialogFragment.dismiss();


            }
        });


    }catch (Exception e){}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates row_optiondialog. Passing false for attachToRoot leaves adding
        // the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_optiondialog, parent, false);

        return new myViewHolder(view);



    }


    public static class myViewHolder extends RecyclerView.ViewHolder {

        public View cview;
        /**
         * Declared as ImageButton; the bind reads it into an ImageView variable, which ImageButton
         * extends.
         */
        public ImageButton iconOption;
        public TextView titleOption;
        public TextView descriptionOption;



        public myViewHolder(View v) {
            super(v);


            // The click listener goes on this child view found by id, not on the row root.
            cview = (View) v.findViewById(R.id.bannsource);
            iconOption = (ImageButton) v.findViewById(R.id.iconOpion);
            titleOption = (TextView) v.findViewById(R.id.titleOption);
            descriptionOption = (TextView) v.findViewById(R.id.descriptionOption);




        }



    }



}
