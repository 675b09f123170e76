package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;

/** Holder of a live news row (type 7): a news row plus the strip of users watching now. */
public class newsLiveViewHolder extends newsViewHolder {
    public View block_are_watchingnow;
    public TextView textViewHowsTyping;
    public RecyclerView listuserswatchingnow;

    public newsLiveViewHolder(View v) {
        super(v);
        block_are_watchingnow = v.findViewById(R.id.block_are_watchingnow);
        textViewHowsTyping = v.findViewById(R.id.textViewHowsTyping);
        listuserswatchingnow = v.findViewById(R.id.listuserswatchingnow);
    }
}
