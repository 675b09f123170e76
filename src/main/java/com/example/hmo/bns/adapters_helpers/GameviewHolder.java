/*
 * Binds a generic card: title and text through Rows.text and the picture through Rows.image, each
 * hidden when empty. The whole card and its button both open the item's URL through Rows.openUrl.
 * Subclasses either call bind unchanged or call it first and then override parts of the result.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

/** Holder of a card block (game, type 2023): title, text, picture; the card and its button open the row's link. */
public class GameviewHolder extends RecyclerView.ViewHolder {
    public TextView title, text;
    public ImageView image;
    public Button btn_go;

    public GameviewHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        text = v.findViewById(R.id.text);
        image = v.findViewById(R.id.image);
        btn_go = v.findViewById(R.id.btn_go);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        GameviewHolder h = (GameviewHolder) holder;
        Rows.text(h.title, news.getTitle());
        Rows.text(h.text, news.getText());
        Rows.image(a.context, h.image, news.getImage());
        // The button is hidden for an empty URL; getUrl must not return null here, or isEmpty
        // throws.
        h.btn_go.setVisibility(news.getUrl().isEmpty() ? View.GONE : View.VISIBLE);
        h.btn_go.setOnClickListener(v -> Rows.openUrl(a.context, news.getUrl()));
        // The card tap repeats the button's action; with an empty URL Rows.openUrl returns at
        // once, so the tap does nothing.
        h.itemView.setOnClickListener(v -> Rows.openUrl(a.context, news.getUrl()));
    }
}
