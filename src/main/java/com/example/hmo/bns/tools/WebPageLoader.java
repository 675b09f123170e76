/*
 * Opens the page named by the launching intent's "url" extra in a WebView with JavaScript on,
 * titles the screen with the page's domain, and closes on the close icon.
 */
package com.example.hmo.bns.tools;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;

/** The in-app browser: shows the page of extra "url" (links followed in place); close goes back. */
public class WebPageLoader extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpageloader);
        String url = getIntent().getStringExtra("url");
        // A missing extra becomes an empty string, so the title and load calls never receive null.
        if (url == null) url = "";
        ((TextView) findViewById(R.id.title)).setText(Tools.getDomainName(url));
        findViewById(R.id.icclose).setOnClickListener(v -> finish());
        WebView web = findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url, Tools.getExtraHeaders());
    }
}
