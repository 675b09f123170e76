/*
 * Binds a friends block: the block title, then one row per user in the row's user list. Each row
 * gets a friend-request button, hidden on the signed-in user's own row, whose click hands the user
 * and that row's holder to the adapter's sendrequestfriends.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;

/** Holder of a profile's friends block (type 18) and of each friend row, with its friend-request button. */
public class userFriendsViewHolder extends userFollowingViewHolder {
    public Button btn_send_friend;

    public userFriendsViewHolder(View v) {
        super(v);
        btn_send_friend = v.findViewById(R.id.btn_send_friend);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        userFriendsViewHolder h = (userFriendsViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        // The holder may be recycled, so the old rows are cleared first; without this, every
        // rebind would add the users again below the earlier ones.
        h.list.removeAllViews();
        for (User user : news.getUsers()) {
            // The row view comes from user(), and a new holder is wrapped around it so that
            // btn_send_friend is looked up inside that row.
            userFriendsViewHolder row = new userFriendsViewHolder(user(a, h.list, user).itemView);
            row.btn_send_friend.setVisibility(Rows.isMe(a.context, user) ? View.GONE : View.VISIBLE);
            row.btn_send_friend.setOnClickListener(v -> a.sendrequestfriends(a.context, user, row));
        }
    }
}
