/*
 * Filters the dashboard tabs and hands the rest to TabsAdapter in a vertical RecyclerView.
 */
package com.example.hmo.bns;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.TabsAdapter;
import com.example.hmo.bns.models.TabsNavigation;

import java.util.ArrayList;

/** The Dashboard's tabs as large rows (TabsAdapter) whose buttons hide or show each tab; back returns to the Dashboard. */
public class TabPreferencesActvity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_preferences);
        ArrayList<TabsNavigation> tabs = new ArrayList<>();
        for (TabsNavigation tab : TabsNavigation.getTabs(this)) {
            // Type 1 tabs are skipped; every kept tab has its type set to 2 before TabsAdapter
            // receives the list.
            if (tab.getType() == 1) continue;
            tab.setType(2);
            tabs.add(tab);
        }
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new TabsAdapter(tabs, this));
        // Closing only finishes, so the previous screen resumes under it.
        findViewById(R.id.icclose).setOnClickListener(v -> finish());
    }
}
