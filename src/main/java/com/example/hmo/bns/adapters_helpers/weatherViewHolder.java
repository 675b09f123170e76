/*
 * Shows one weather snapshot, held on the row as a string map. The constructor looks up the views
 * once, and bind copies the map's city, temp, min, max, description and icon entries into them,
 * with the row's local city as a fallback name.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.Map;

/** Holder of a weather row (type 13): the city, temperature, min/max and sky of the row's weather. */
public class weatherViewHolder extends RecyclerView.ViewHolder {
    public TextView title, cityName, temp, minmax, description;
    public ImageView icon;

    public weatherViewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        cityName = v.findViewById(R.id.cityName);
        temp = v.findViewById(R.id.temp);
        minmax = v.findViewById(R.id.minmax);
        description = v.findViewById(R.id.description);
        icon = v.findViewById(R.id.icon);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        weatherViewHolder h = (weatherViewHolder) holder;
        Map<String, String> w = news.getWeather();
        Rows.text(h.title, news.getTitle());
        String city = w.get("city");
        // An absent or empty city entry falls back to the name of the row's local city; with
        // neither, the view is set to whatever the map held.
        if ((city == null || city.isEmpty()) && news.getLocal() != null) city = news.getLocal().getName();
        h.cityName.setText(city);
        // Values are shown as sent, followed by a degree sign. For example, temp "21" shows 21°,
        // and min "15" with max "24" shows 15° / 24°.
        h.temp.setText(w.get("temp") + "°");
        h.minmax.setText(w.get("min") + "° / " + w.get("max") + "°");
        h.description.setText(w.get("description"));
        // The icon entry is passed as it is to Rows.image together with the adapter's context.
        Rows.image(a.context, h.icon, w.get("icon"));
    }
}
