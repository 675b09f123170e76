/*
 * Lists cities to follow. After the title, each city of the item gets a row_dash_citiy row with
 * its name and a follow button. Tapping the button stores the city through DBS.insertLocalCity,
 * then disables the button and shows the followed text. The list is rebuilt on each bind.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.News;

/** Holder of the cities-to-follow block (type 22): each city with a follow button (kept in DBS). */
public class citiesToFollowViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public LinearLayout list;

    public citiesToFollowViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        list = v.findViewById(R.id.list);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        citiesToFollowViewHolder h = (citiesToFollowViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        h.list.removeAllViews();
        for (City city : news.getCities()) {
            View v = Rows.child(h.list, R.layout.row_dash_citiy);
            ((TextView) v.findViewById(R.id.cityName)).setText(city.getName());
            Button follow = v.findViewById(R.id.btn_follow);
            // The insert runs before the button changes; disabling the button stops further taps
            // on this row view. The followed state lives only in this view, which the next bind
            // discards.
            follow.setOnClickListener(x -> {
                DBS.insertLocalCity(city, a.context);
                follow.setEnabled(false);
                follow.setText(R.string.followed);
            });
        }
    }
}
