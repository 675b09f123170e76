/*
 * Lists the users who liked or disliked an item. Every row shares one like or dislike badge,
 * chosen by the constructor's type, and shows the user's name, photo and time since the reaction.
 * Tapping a row opens ProfileActivity for users with a positive id. The follow and unfollow
 * handlers update DAOG2, then the local follow state and engagement score through DBS, and then
 * swap the two buttons.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

public class UserLikeCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<User> mDataset;

    private Context context;
    /**
     * Replaced on each bind by User.getUser, which may yield null, as the check below allows.
     */
    User currentUser = new User();

    public static class myViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public View cview;
        public ImageView userphoto;
        public Button btnfollow;
        public Button btnunfollow;
        public ImageButton typelike;
        public LinearLayout followunfollow;
        public TextView timeago;

        public myViewHolder(View v) {
            super(v);
            cview= v.findViewById(R.id.cview);
            username = (TextView) v.findViewById(R.id.username);
            userphoto = (ImageView) v.findViewById(R.id.userphoto);
            btnfollow = v.findViewById(R.id.btnfollow);
            btnunfollow = v.findViewById(R.id.btnunfollow);
            followunfollow = v.findViewById(R.id.followunfollow);
            typelike = v.findViewById(R.id.typelike);
            timeago = v.findViewById(R.id.timeago);

        }
    }

    /**
     * Fixed for the whole adapter: 1 shows every row as a like, and any other value as a dislike.
     */
    private int type;

    public UserLikeCommentAdapter(ArrayList<User> myDataset, Context context,int type) {
        mDataset = myDataset;
        this.context = context;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        v = inflater.inflate(R.layout.row_user_like_comment, parent, false);
        return new myViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderuser, int position) {

        // Any exception while binding is swallowed, so a row that fails part-way keeps whatever
        // its recycled views held.
        try{
            final User user =  mDataset.get(position);
            if (holderuser != null) {
                myViewHolder holder = (myViewHolder) holderuser;


                if(this.type==1){
                    holder.typelike.setImageResource(R.drawable.small_white_like_sm);
                    holder.typelike.setBackground(context.getResources().getDrawable(R.drawable.circle_bordred_like));
                }else{
                    holder.typelike.setImageResource(R.drawable.small_white_dislike_sm);
                    holder.typelike.setBackground(context.getResources().getDrawable(R.drawable.circle_bordred_dislike));
                }

                if(DBS.isUserfollowed(user)){
                    holder.btnfollow.setVisibility(View.GONE);
                }else{
                    holder.btnfollow.setVisibility(View.GONE);
                }
                holder.btnunfollow.setVisibility(View.GONE);

                try {
                    currentUser = User.getUser(context,true);
                    if(currentUser !=null){
                        holder.followunfollow.setVisibility(View.GONE);
                        if(!currentUser.getEmail().equals(user.getEmail())){
                            Integer.parseInt(user.getId());
                        }
                    }
                    holder.followunfollow.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                //HOLDER USER NAME
                try{
                    // A missing or empty name shows the anonymous label.
                    if(user.getName() == null || user.getName().isEmpty()){
                        holder.username.setText( context.getResources().getString(R.string.Anon));
                    }else{
                        holder.username.setText( user.getName());
                    }
                }catch (Exception e){
                }

                //HOLDER TIMEAGO
                try{

                    // getTemps is parsed as a long for TimeUtils.ago. Unlike the other blocks, a
                    // failure here prints the stack trace, and the old text stays.
                    holder.timeago.setText(TimeUtils.ago(Long.parseLong(user.getTemps()),context,false));

                }catch (Exception e){
                    e.printStackTrace();

                }

                //HOLDER USER PHOTO
                try{
                    user.putPhoto(context,holder.userphoto,false);
                }catch (Exception e){
                }

                // Listeners are attached again on each bind, so a recycled holder acts on the user
                // now shown.
                holder.btnfollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        followuser(user,holder);
                    }
                });

                holder.btnunfollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unfollowuser(user,holder);
                    }
                });

                //CVIEW CLICKED ON USER
                holder.cview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only positive numeric ids open a profile; for example, an id of "0" or
                        // "-3" leaves the click with no effect. The whole User goes into the
                        // intent, and the context must be an Activity for the transition.
                        int iduser = Integer.parseInt(user.getId());
                        if(iduser>0){
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra("user",user);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                        }
                    }
                });
            }
        }catch (Exception e){
        }
    }

    /**
     * Sends follow flag 1 through DAOG2, records the follow locally with DBS and passes +10 to
     * DBS.trackengagement. It then swaps the buttons so that unfollow is offered.
     */
    private void followuser(User user,myViewHolder holder){
        DAOG2.followuser(user,1,context);
        DBS.followuser(user);
        DBS.trackengagement(user,10);

        holder.btnfollow.setVisibility(View.GONE);
        holder.btnunfollow.setVisibility(View.VISIBLE);
    }

    private void notifyadapter(){
        notifyDataSetChanged();
    }

    /**
     * Mirror of followuser: it sends flag 0, removes the local follow, passes -10 to
     * trackengagement and shows the follow button again.
     */
    private void unfollowuser(User user,myViewHolder holder){
        DAOG2.followuser(user,0,context);
        DBS.unfollowUser(user);
        DBS.trackengagement(user,-10);

        holder.btnfollow.setVisibility(View.VISIBLE);
        holder.btnunfollow.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
