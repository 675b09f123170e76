/*
 * Looks up every view of a news row once, when the holder is built, and keeps them in public
 * fields for the adapter's binding code; no value is bound here. findViewById gives null for an id
 * a layout lacks, so a field is usable only with layouts that contain that id.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;

/** Holder of the news rows (types 1 to 6 and 55); NewsAdapter.newsBindView binds it. */
public class newsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Text views of the row, from the title and source name to the like, comment and share counts.
     */
    public TextView text_live, news_title, username, timecontent, text_breaking, news_source_name, text_timeago,
            news_likes, news_comments, news_shares, cityName;
    public ImageView sourceicon, userPhoto, news_image;
    public ImageButton btn_like;
    /**
     * Typed as plain View, so without a cast only View methods such as visibility and click
     * listeners are reachable; these serve as zones and blocks to show, hide or tap.
     */
    public View trusted, block_likes, open_link_zone, btnabout, cityBadgeZone, play_btn, blockimage, showpop,
            block_comments, btn_comment, block_shares, btn_share;

    public newsViewHolder(View v) {
        // Every lookup happens here once, so a reused holder needs no further findViewById calls.
        super(v);
        text_live = v.findViewById(R.id.text_live);
        news_title = v.findViewById(R.id.news_title);
        username = v.findViewById(R.id.username);
        timecontent = v.findViewById(R.id.timecontent);
        text_breaking = v.findViewById(R.id.text_breaking);
        news_source_name = v.findViewById(R.id.news_source_name);
        text_timeago = v.findViewById(R.id.text_timeago);
        news_likes = v.findViewById(R.id.news_likes);
        news_comments = v.findViewById(R.id.news_comments);
        news_shares = v.findViewById(R.id.news_shares);
        cityName = v.findViewById(R.id.cityName);
        sourceicon = v.findViewById(R.id.sourceicon);
        userPhoto = v.findViewById(R.id.userPhoto);
        news_image = v.findViewById(R.id.news_image);
        btn_like = v.findViewById(R.id.btn_like);
        trusted = v.findViewById(R.id.trusted);
        block_likes = v.findViewById(R.id.block_likes);
        open_link_zone = v.findViewById(R.id.open_link_zone);
        btnabout = v.findViewById(R.id.btnabout);
        cityBadgeZone = v.findViewById(R.id.cityBadgeZone);
        play_btn = v.findViewById(R.id.play_btn);
        blockimage = v.findViewById(R.id.blockimage);
        showpop = v.findViewById(R.id.showpop);
        block_comments = v.findViewById(R.id.block_comments);
        btn_comment = v.findViewById(R.id.btn_comment);
        block_shares = v.findViewById(R.id.block_shares);
        btn_share = v.findViewById(R.id.btn_share);
    }
}
