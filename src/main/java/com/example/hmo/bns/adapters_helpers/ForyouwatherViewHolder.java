/*
 * Binds a weather-for-you row exactly as a weather row, by delegating to weatherViewHolder.bind;
 * the extra list argument is not read.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;

/** Holder of the weather-for-you row (type 2022). */
public class ForyouwatherViewHolder extends weatherViewHolder {

    public ForyouwatherViewHolder(View v) {
        super(v);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype,
                            ArrayList<News> list) {
        weatherViewHolder.bind(a, holder, news, position, viewtype);
    }
}
