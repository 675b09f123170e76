/*
 * Lists matches. After the title, each map in the item's matches becomes one row_section text line
 * built from its home, score, away and time keys. The list is emptied on each bind, so a recycled
 * holder shows only the current item's matches. The dataset argument is not read.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;
import java.util.Map;

/** Holder of the match list (type 2025): one line per match, "home score away  time". */
public class MatchslistViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public LinearLayout list;

    public MatchslistViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        list = v.findViewById(R.id.list);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype,
                            ArrayList<News> dataset) {
        MatchslistViewHolder h = (MatchslistViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        h.list.removeAllViews();
        // For example, {home=A, score=2-1, away=B, time=90'} shows "A 2-1 B  90'". A missing key
        // prints as the word null, because string concatenation renders null that way.
        for (Map<String, String> m : news.getMatches()) {
            ((TextView) Rows.child(h.list, R.layout.row_section)).setText(
                    m.get("home") + " " + m.get("score") + " " + m.get("away") + "  " + m.get("time"));
        }
    }
}
