/*
 * Gives the small and pop weather rows their own holder type while sharing view lookup and binding
 * with weatherViewHolder; binder forwards to weatherViewHolder.bind, so both layouts need the view
 * ids that weatherViewHolder looks up.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

/** Holder of the small and pop weather rows (types 14 and 21). */
public class weatherSmallViewHolder extends weatherViewHolder {

    public weatherSmallViewHolder(View v) {
        super(v);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        weatherViewHolder.bind(a, holder, news, position, viewtype);
    }
}
