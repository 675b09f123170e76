/*
 * Fetches the country list from the server on a background task, flattens every country's editions
 * into one list, and lets the user pick one. The editions list and the rows list are filled
 * together in onPostExecute, so a row's position is also its edition's index, which the click
 * listener and pick rely on. pick writes the country and edition to preferences before the
 * dashboard starts, and then this screen finishes.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the server's countries, one row per edition. A pick stores the country and the edition,
 * then opens the dashboard.
 */
public class SelectCountryActivity extends MyAppCompatActivity {

    /**
     * Edition objects in row order; index i is the edition shown on row i.
     */
    private final ArrayList<JSONObject> editions = new ArrayList<>();
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        ((TextView) findViewById(R.id.title_select)).setText(R.string.select_country);
        ListView list = findViewById(R.id.list_select);
        // The adapter wraps rows itself, so later adds followed by notifyDataSetChanged refresh
        // the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(editions.get(position)));
        new loadCountriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void pick(JSONObject edition) {
        // Missing keys fall back to an empty country and edition id 0.
        Tools.prefs(this).edit().putString(Tools.K_COUNTRY, edition.optString("country"))
                .putInt(Tools.K_EDITION, edition.optInt("id")).apply();
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    private class loadCountriesTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts empty: if the request fails, the loop in onPostExecute runs zero times and the
         * list stays empty.
         */
        JSONArray countries = new JSONArray();

        @Override
        protected String doInBackground(String... strings) {
            try {
                countries = DAOG2.post(SelectCountryActivity.this, "countries", new JSONObject()).getJSONArray("countries");
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            for (int i = 0; i < countries.length(); i++) {
                JSONObject c = countries.optJSONObject(i);
                JSONArray e = c.optJSONArray("editions");
                for (int j = 0; e != null && j < e.length(); j++) {
                    editions.add(e.optJSONObject(j));
                    rows.add(c.optString("name") + " - " + e.optJSONObject(j).optString("name"));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
