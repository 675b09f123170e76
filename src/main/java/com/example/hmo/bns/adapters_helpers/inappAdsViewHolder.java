package com.example.hmo.bns.adapters_helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

/** Holder of the in-app offer (type 88): a card opening the row's link. */
public class inappAdsViewHolder extends GameviewHolder {

    public inappAdsViewHolder(View v) {
        super(v);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        GameviewHolder.bind(a, holder, news, position, viewtype);
    }
}
