/*
 * Shows a full-screen dialog that loads pagelink in a JavaScript-enabled WebView with extra
 * request headers, and titles it with the link's domain. The caller fills the public fields before
 * the dialog is shown, because onCreateDialog reads pagelink, totalcomments, sharingmessage,
 * scroll and targetView while it builds the views and listeners. The comments button dismisses the
 * dialog and then hands scroll and targetView back to the hosting NewsVideoActivity. The share
 * button sends sharingmessage as plain text through the system chooser.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.MyWebViewClient;
import com.example.hmo.bns.tools.Tools;

/**
 * The source's page in an in-app web view, over the reading screen. Its bar shows the comment
 * count (a tap closes it and scrolls the screen to the comments) and shares the news.
 */
public class Pop_WebPageLoader extends DialogFragment {
    public News news;
    public boolean fromNotification;
    /**
     * pagelink must be set before show(), since it is both loaded and parsed for the title;
     * sharingmessage is read only when share is tapped.
     */
    public String pagelink, sharingmessage;
    public NestedScrollView scroll;
    public View targetView;
    public int totalcomments;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The light no-action-bar theme, together with the MATCH_PARENT layout below, makes the
        // dialog cover the whole screen instead of floating.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_webpageloader);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        WebView web = dialog.findViewById(R.id.webview);
        web.setWebViewClient(new MyWebViewClient(getActivity()));
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(pagelink, Tools.getExtraHeaders());

        ((TextView) dialog.findViewById(R.id.title)).setText(Tools.getDomainName(pagelink));
        ((TextView) dialog.findViewById(R.id.count_comments)).setText(Tools.prettyCount(totalcomments));

        dialog.findViewById(R.id.icclose).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.comments).setOnClickListener(v -> {
            dismiss();
            // The cast assumes the host is NewsVideoActivity. Any exception, such as a
            // ClassCastException from another host, is swallowed, so the dismiss above still takes
            // effect.
            try {
                ((NewsVideoActivity) getActivity()).scrollToView(scroll, targetView);
            } catch (Exception e) {
            }
        });
        dialog.findViewById(R.id.share).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, sharingmessage);
            startActivity(Intent.createChooser(share, getString(R.string.share_news)));
        });
        return dialog;
    }
}
