/*
 * Wires each row of a news item's menu to an action and dismisses the dialog after it. The caller
 * sets news and, when it has them, adaper, mDataset and showfontsize before showing. Which of
 * these are set decides the share path and which rows appear. Every action reads news, so news
 * must be non-null.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.hmo.bns.R;
import com.example.hmo.bns.SourceProfileActivity;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.WebPageLoader;

import java.util.ArrayList;

/**
 * The "more" menu of a news item: share it, open its source's profile, read it at the source,
 * hide it from the list (when opened from a list: adaper and mDataset set), and, unless
 * showfontsize is 0, step the text size.
 */
public class alertContent extends DialogFragment {
    public News news;
    public NewsAdapter adaper;
    public int fromactivity;
    public ArrayList<News> mDataset;
    /**
     * Any value but 0 shows the text-size row; the default of 1 shows it.
     */
    public int showfontsize = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_alert_feed);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.option_share).setOnClickListener(v -> {
            // With an adapter, sharing is delegated to it. Without one, the text is built here as
            // the title, " : ", then the news item's sharing link, and sent through the chooser.
            if (adaper != null) {
                adaper.xshareNews(news);
            } else {
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, news.getTitle() + " : " + news.sharingLink(getActivity()));
                startActivity(Intent.createChooser(share, getString(R.string.share_news)));
            }
            dismiss();
        });
        dialog.findViewById(R.id.option_source).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SourceProfileActivity.class).putExtra("source", news.getSource()));
            dismiss();
        });
        dialog.findViewById(R.id.option_open_link).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), WebPageLoader.class).putExtra("url", news.getUrl()));
            dismiss();
        });
        View hide = dialog.findViewById(R.id.option_hide);
        // The row is hidden unless both the adapter and the list are present, and the click
        // handler below relies on that because it uses both without checks. indexOf gives -1 when
        // news is not in mDataset, and removerow receives that value unchanged.
        hide.setVisibility(adaper != null && mDataset != null ? View.VISIBLE : View.GONE);
        hide.setOnClickListener(v -> {
            adaper.removerow(mDataset.indexOf(news));
            dismiss();
        });
        View fontsize = dialog.findViewById(R.id.option_fontsize);
        fontsize.setVisibility(showfontsize != 0 ? View.VISIBLE : View.GONE);
        fontsize.setOnClickListener(v -> {
            // The stored value advances by 2 modulo 8 from whatever Tools.getTextsSize(0, …)
            // returns. A value of 0 stores 2, then 4, then 6, and 6 wraps to 0; an odd value would
            // cycle through 1, 3, 5 and 7 instead.
            int step = Tools.getTextsSize(0, getActivity());
            Tools.prefs(getActivity()).edit().putInt(Tools.K_TEXT_SIZE, (step + 2) % 8).apply();
            dismiss();
        });
        dialog.findViewById(R.id.icclose).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
