/*
 * Builds the edition list from a JSON array kept in preferences, with no network call, and saves
 * the tapped edition with its country before opening the dashboard. Editions and the shown names
 * are filled in the same loop, so list positions match.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hmo.bns.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the editions of the user's country, as DAOG2.downloadCountryEditions stored them. A pick
 * stores the edition, then opens the dashboard.
 */
public class SelectEditionActivity extends MyAppCompatActivity {

    private final ArrayList<JSONObject> editions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        ((TextView) findViewById(R.id.title_select)).setText(R.string.select_edition);
        ArrayList<String> rows = new ArrayList<>();
        // A bad entry stops the loop, but the entries added before it stay, and both lists still
        // hold the same count.
        try {
            // The default "[]" turns a missing entry into an empty list rather than a parse error.
            JSONArray a = new JSONArray(Tools.prefs(this).getString("country_editions", "[]"));
            for (int i = 0; i < a.length(); i++) {
                editions.add(a.getJSONObject(i));
                rows.add(a.getJSONObject(i).optString("name"));
            }
        } catch (Exception ignored) {
        }
        ListView list = findViewById(R.id.list_select);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject e = editions.get(position);
            // The country is taken from the edition object itself; optString gives "" if the
            // object lacks one.
            Tools.prefs(this).edit().putInt(Tools.K_EDITION, e.optInt("id"))
                    .putString(Tools.K_COUNTRY, e.optString("country")).apply();
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        });
    }
}
