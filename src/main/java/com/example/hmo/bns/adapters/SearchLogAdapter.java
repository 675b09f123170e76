/*
 * Lists Searchlog entries by their search text. A tap opens a new SearchActivity with that text as
 * the "search" extra and finishes the hosting activity.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.SearchActivity;
import com.example.hmo.bns.models.Searchlog;

import java.util.ArrayList;

/** The user's past searches; a tap searches that text again. */
public class SearchLogAdapter extends RecyclerView.Adapter<SearchLogAdapter.logViewHolder> {

    /**
     * Held as given; the adapter does not copy it.
     */
    private final ArrayList<Searchlog> mDataset;
    /**
     * Used both to start the search and to finish itself, so it must be the screen hosting this
     * list.
     */
    private final Activity activity;

    public SearchLogAdapter(ArrayList<Searchlog> myDataset, Activity activity) {
        mDataset = myDataset;
        this.activity = activity;
    }

    public static class logViewHolder extends RecyclerView.ViewHolder {
        TextView textSearchLog;

        logViewHolder(View itemView) {
            super(itemView);
            textSearchLog = itemView.findViewById(R.id.textSearchLog);
        }
    }

    @Override
    public logViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new logViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_log, parent, false));
    }

    @Override
    public void onBindViewHolder(logViewHolder holder, int position) {
        final Searchlog log = mDataset.get(position);
        holder.textSearchLog.setText(log.getSearch());
        // The lambda captures this row's log, so rebinding a recycled holder replaces it.
        holder.itemView.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, SearchActivity.class).putExtra("search", log.getSearch()));
            // Finishing means back does not return to this history list.
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
