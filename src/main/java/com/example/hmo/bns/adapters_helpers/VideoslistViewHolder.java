package com.example.hmo.bns.adapters_helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;

/** Holder of the videos list and poll blocks (types 2027 and 2029): bound as the more-videos block. */
public class VideoslistViewHolder extends MoreVideosViewHolder {

    public VideoslistViewHolder(View v) {
        super(v);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype,
                            ArrayList<News> dataset) {
        MoreVideosViewHolder.bind(a, holder, news, position, viewtype, dataset);
    }
}
