/*
 * A WebView whose constructors pass the context through getFixedContext, which hands it back
 * unchanged, and whose loadUrl(String) always sends Tools.getExtraHeaders() with the request.
 */
package com.example.hmo.bns.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView  extends WebView {


    public MyWebView(Context context) {
        super(getFixedContext(context));
    }


    public MyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);

    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);

    }


    private static Context getFixedContext(Context context) {

            return context;

    }

    @Override
    public void loadUrl(final String url) {
        // Redirects to the two-argument overload so the extra headers go with every
        // single-argument load.
        super.loadUrl(url, Tools.getExtraHeaders());


    }
}
