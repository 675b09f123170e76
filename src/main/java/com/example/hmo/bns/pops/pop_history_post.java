/*
 * Dialog listing the earlier texts of a post. onCreateDialog binds the views and starts
 * loadHistoryTask on the thread pool right away. The task fetches the history for the content id
 * of news in the background. On the UI thread it hides the spinner, shows the empty label when
 * nothing came back, and appends one TextView per entry, each prefixed with how long ago it was
 * replaced.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

/**
 * The edit history of a user post: each earlier text with how long ago it was replaced.
 */
public class pop_history_post extends DialogFragment {

    /**
     * Must be set before showing; its content id selects which history is fetched.
     */
    public News news;

    private LinearLayout historyList;
    private TextView emptyHistory;
    private ProgressBar loading;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_history_post);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        historyList = dialog.findViewById(R.id.historyList);
        emptyHistory = dialog.findViewById(R.id.emptyHistory);
        loading = dialog.findViewById(R.id.loading);
        ImageButton icclose = dialog.findViewById(R.id.icclose);
        icclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        new loadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return dialog;
    }

    private class loadHistoryTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts as an empty list, so a fetch that throws leads to the empty-history label rather
         * than a null.
         */
        private ArrayList<UserContent> history = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            try {
                // If this call throws, history keeps its empty initial value.
                history = DAOG2.getPostHistory(getActivity(), news.getContent().getId());
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                loading.setVisibility(View.GONE);
                // The empty label is visible exactly when no entries came back, which includes a
                // failed fetch.
                emptyHistory.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
                for (UserContent old : history) {
                    TextView row = new TextView(getActivity());
                    // If getTemps is not a number, parseLong throws and the row shows only the old
                    // text, with no time prefix.
                    String ago = "";
                    try {
                        // getTemps is read as a long timestamp; a valid one turns a row into the
                        // relative time, then " : ", then the old text.
                        ago = TimeUtils.ago(Long.parseLong(old.getTemps()), getActivity(), false) + " : ";
                    } catch (Exception ignored) {
                    }
                    row.setText(ago + old.getText());
                    // Padding is in pixels, 8 above and 8 below each row.
                    row.setPadding(0, 8, 0, 8);
                    historyList.addView(row);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
