/*
 * Shows a list of topics. After the title, each topic becomes a row_section text line that starts
 * NewsTopicActivity with the topic as an extra. The topics come from the item, or from the
 * adapter's listsections when the item has none and that list exists.
 */
package com.example.hmo.bns.adapters_helpers;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Topic;

import java.util.ArrayList;

/** Holder of the sections block (type 2021): the row's topics (else the adapter's sections), each opening its topic. */
public class sectionsViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public LinearLayout list;

    public sectionsViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        list = v.findViewById(R.id.list);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        sectionsViewHolder h = (sectionsViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        h.list.removeAllViews();
        // For example, an item with no topics and a non-null listsections shows the adapter's
        // sections. If listsections is null, the item's empty list is used and no rows are added.
        // getTopics must not be null.
        ArrayList<Topic> topics = news.getTopics().isEmpty() && a.listsections != null ? a.listsections : news.getTopics();
        for (Topic topic : topics) {
            TextView v = (TextView) Rows.child(h.list, R.layout.row_section);
            v.setText(topic.getTitle());
            // Each listener captures its own topic, so every line opens the topic it shows.
            v.setOnClickListener(x -> a.context.startActivity(new Intent(a.context, NewsTopicActivity.class).putExtra("topic", topic)));
        }
    }
}
