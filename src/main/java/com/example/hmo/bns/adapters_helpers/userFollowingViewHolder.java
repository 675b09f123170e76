/*
 * Serves two roles. As the block holder, bind sets the title and rebuilds the list. For each user,
 * user() inflates a row_user_to_follow row, wraps it in a new holder of this class, and fills the
 * name, photo and profile tap. bind then shows follow or unfollow depending on whether the user is
 * the signed-in one and whether DBS marks them followed, wiring the buttons to the adapter's
 * followtoo and unfollow.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;

/**
 * Holder of a users block (type 17, a profile's followings) and of each user row in it: the block
 * has the title and list, a user row the photo, name and follow / unfollow buttons.
 */
public class userFollowingViewHolder extends RecyclerView.ViewHolder {
    public TextView title, username;
    public LinearLayout list;
    public ImageView userPhoto;
    public Button btn_follow, btn_unfollow;

    /**
     * Ids absent from the inflated layout give null fields, so each role touches only its own
     * fields: title and list for the block, the user fields for a row.
     */
    public userFollowingViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        list = v.findViewById(R.id.list);
        username = v.findViewById(R.id.username);
        userPhoto = v.findViewById(R.id.userPhoto);
        btn_follow = v.findViewById(R.id.btn_follow);
        btn_unfollow = v.findViewById(R.id.btn_unfollow);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        userFollowingViewHolder h = (userFollowingViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        h.list.removeAllViews();
        for (User user : news.getUsers()) {
            userFollowingViewHolder row = user(a, h.list, user);
            boolean me = Rows.isMe(a.context, user), followed = DBS.isUserfollowed(user);
            // There are three cases: your own row shows neither button, a followed user shows
            // unfollow, and anyone else shows follow.
            row.btn_follow.setVisibility(!me && !followed ? View.VISIBLE : View.GONE);
            row.btn_unfollow.setVisibility(!me && followed ? View.VISIBLE : View.GONE);
            // The adapter receives the row holder, which is the only handle on this row's buttons.
            row.btn_follow.setOnClickListener(v -> a.followtoo(a.context, user, row));
            row.btn_unfollow.setOnClickListener(v -> a.unfollow(user, row));
        }
    }

    /** A user row added to list, showing the user and opening their profile. */
    static userFollowingViewHolder user(NewsAdapter a, ViewGroup list, User user) {
        View v = Rows.child(list, R.layout.row_user_to_follow);
        userFollowingViewHolder row = new userFollowingViewHolder(v);
        row.username.setText(user.getName());
        user.putPhoto(a.context, row.userPhoto, true);
        v.setOnClickListener(x -> Rows.openProfile(a.context, user));
        // Both buttons start hidden, and bind decides which one to show; btn_send_friend is hidden
        // and no code here shows it again.
        row.btn_follow.setVisibility(View.GONE);
        row.btn_unfollow.setVisibility(View.GONE);
        v.findViewById(R.id.btn_send_friend).setVisibility(View.GONE);
        return row;
    }
}
