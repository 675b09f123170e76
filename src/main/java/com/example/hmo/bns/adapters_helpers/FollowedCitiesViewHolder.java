/*
 * Fills a followed-cities block: the title goes through Rows.text, which hides it when empty, and
 * each city of the item becomes one row_section text line in the list, rebuilt on every bind.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.News;

/** Holder of the followed-cities block (type 2028): the names of the row's cities. */
public class FollowedCitiesViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public LinearLayout list;

    public FollowedCitiesViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        list = v.findViewById(R.id.list);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        FollowedCitiesViewHolder h = (FollowedCitiesViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        // Cleared because holders are recycled; without it the previous item's city lines would
        // stay and the new ones would be appended after them.
        h.list.removeAllViews();
        for (City city : news.getCities()) {
            ((TextView) Rows.child(h.list, R.layout.row_section)).setText(city.getName());
        }
    }
}
