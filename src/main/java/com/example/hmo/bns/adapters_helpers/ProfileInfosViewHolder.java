/*
 * Binds a profile header row: the item's title, then the name and photo of the item's user, with
 * the photo loaded through User.putPhoto.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;

/** Holder of a profile's infos row (type 19): the user's photo and name. */
public class ProfileInfosViewHolder extends RecyclerView.ViewHolder {
    public TextView title, username;
    public ImageView userPhoto;

    public ProfileInfosViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        username = v.findViewById(R.id.username);
        userPhoto = v.findViewById(R.id.userPhoto);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        ProfileInfosViewHolder h = (ProfileInfosViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        User user = news.getUser();
        // Without a user the method returns after the title, leaving the name and photo as a
        // previous bind set them in a recycled holder.
        if (user == null) return;
        h.username.setText(user.getName());
        user.putPhoto(a.context, h.userPhoto, true);
    }
}
