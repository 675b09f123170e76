package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;

/** Holder of an ad row (types 101 to 103): the advert's view goes in fl_adplaceholder; no fill leaves it empty. */
public class adsViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout fl_adplaceholder;

    public adsViewHolder(View v) {
        super(v);
        fl_adplaceholder = v.findViewById(R.id.fl_adplaceholder);
    }
}
