package com.example.hmo.bns.adapters_helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

/** Holder of a post picked for the user (type 12); bound as any user post. */
public class ContentViewHolderForYou extends contentViewHolder {

    public ContentViewHolderForYou(View v) {
        super(v);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        contentViewHolder.bind(a, holder, news, position, viewtype);
    }
}
