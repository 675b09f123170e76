/*
 * Builds the three breaking-news frequency choices, each with id, title, description, icon and
 * background, and hands them to NotifBnFreqencyAdapter, which handles the selection and what
 * follows it. The "fromactivity" extra is passed on unchanged.
 */
package com.example.hmo.bns;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.NotifBnFreqencyAdapter;
import com.example.hmo.bns.models.NotifBnFreq;

import java.util.ArrayList;

/**
 * Breaking-news frequency choice (ids 1 to 3, stored by the adapter as state 0 to 2). Extra
 * "fromactivity" "Setting" sends the user back to settings afterwards; otherwise to the splash.
 */
public class NotifBnFrequency extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_bn_frequency);
        String from = getIntent().getStringExtra("fromactivity");
        ArrayList<NotifBnFreq> choices = new ArrayList<>();
        // The order of these adds is the order shown; only the ids, texts and backgrounds differ.
        choices.add(new NotifBnFreq(1, getString(R.string.bnfreq_all), getString(R.string.bnfreq_all_desc), R.drawable.bniconfreqnotif, R.drawable.bnfreq_bg_all));
        choices.add(new NotifBnFreq(2, getString(R.string.bnfreq_important), getString(R.string.bnfreq_important_desc), R.drawable.bniconfreqnotif, R.drawable.bnfreq_bg_important));
        choices.add(new NotifBnFreq(3, getString(R.string.bnfreq_none), getString(R.string.bnfreq_none_desc), R.drawable.bniconfreqnotif, R.drawable.bnfreq_bg_none));
        RecyclerView list = findViewById(R.id.listsetting);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A missing extra becomes "Splash", so the adapter never receives a null origin.
        list.setAdapter(new NotifBnFreqencyAdapter(choices, this, from == null ? "Splash" : from));
    }
}
