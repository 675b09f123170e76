/*
 * Reuses the following-list holder with no change: the constructor only passes the view up, and
 * bind forwards every argument to userFollowingViewHolder.bind, so this block shows its users the
 * same way that block does.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

/** Holder of the users-to-follow block (type 15): each user with follow / unfollow. */
public class usertofollowViewHolder extends userFollowingViewHolder {

    public usertofollowViewHolder(View v) {
        super(v);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        userFollowingViewHolder.bind(a, holder, news, position, viewtype);
    }
}
