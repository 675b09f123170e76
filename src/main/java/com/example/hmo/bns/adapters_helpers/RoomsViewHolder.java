/*
 * Binds the rooms block. It sets the title and makes the button start ManageGroupsActivity from
 * the adapter's context. Apart from the title, nothing of the news item is read, and the dataset
 * argument is unused.
 */
package com.example.hmo.bns.adapters_helpers;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;

import java.util.ArrayList;

/** Holder of the rooms block (type 2031): its button opens the rooms screen. */
public class RoomsViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public Button btn_go;

    public RoomsViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        btn_go = v.findViewById(R.id.btn_go);
    }

    public static void binder(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype,
                              ArrayList<News> dataset) {
        RoomsViewHolder h = (RoomsViewHolder) holder;
        Rows.text(h.title, news.getTitle());
        // Set on every bind; the intent carries no extras, so every rooms block opens the same
        // screen.
        h.btn_go.setOnClickListener(v -> a.context.startActivity(new Intent(a.context, ManageGroupsActivity.class)));
    }
}
