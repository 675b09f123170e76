/*
 * Shows a web page inside a feed row: the title, then the item's URL loaded in the holder's
 * WebView with JavaScript enabled. The URL is kept as the WebView's tag, so rebinding the same
 * item does not reload the page.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;

/** Holder of a web view block (type 2026): the row's page shown inside the feed. */
public class WebviewLayoutHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public WebView webview;

    public WebviewLayoutHolder(View v) {
        super(v);
        title = v.findViewById(R.id.title);
        webview = v.findViewById(R.id.webview);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype,
                            ArrayList<News> dataset) {
        WebviewLayoutHolder h = (WebviewLayoutHolder) holder;
        Rows.text(h.title, news.getTitle());
        // The tag holds the URL last loaded. A fresh holder has a null tag and always loads. A
        // rebind with the same URL skips loadUrl and keeps the page as it is. getUrl must not be
        // null.
        if (!news.getUrl().equals(h.webview.getTag())) {
            h.webview.setTag(news.getUrl());
            h.webview.getSettings().setJavaScriptEnabled(true);
            h.webview.loadUrl(news.getUrl());
        }
    }
}
