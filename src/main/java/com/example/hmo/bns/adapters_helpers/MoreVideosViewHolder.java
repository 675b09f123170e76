/*
 * Binds a block of related videos. After the title, each related news of the item gets one
 * row_video_releated row with that video's title and picture. Tapping the row passes the video to
 * the adapter's clickToReadNews. The list is cleared on each bind, and the dataset argument is not
 * read.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;

/** Holder of the more-videos block (type 66): the row's related videos, each opening its news. */
public class MoreVideosViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public LinearLayout list;

    public MoreVideosViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        list = v.findViewById(R.id.list);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype,
                            ArrayList<News> dataset) {
        MoreVideosViewHolder h = (MoreVideosViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        h.list.removeAllViews();
        for (News video : news.getRelated()) {
            // Each row is a fresh view added to the list, so views are looked up on it and not on
            // the holder.
            View v = Rows.child(h.list, R.layout.row_video_releated);
            ((TextView) v.findViewById(R.id.news_title)).setText(video.getTitle());
            Rows.image(a.context, (ImageView) v.findViewById(R.id.news_image), video.getImage());
            // Each listener captures its own loop variable, so every row opens the video it shows.
            v.setOnClickListener(x -> a.clickToReadNews(video, false));
        }
    }
}
