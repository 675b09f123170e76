package com.example.hmo.bns.tools;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * For text shown in a WebView: a tapped link opens through Tools.openLink (in-app page or the
 * user's browser) instead of replacing the text.
 */
public class MyWebViewClient extends android.webkit.WebViewClient {

    private final Activity activity;

    public MyWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            Tools.openLink(activity, request.getUrl().toString(), 0);
        } catch (Exception ignored) {
        }
        return true;
    }
}
