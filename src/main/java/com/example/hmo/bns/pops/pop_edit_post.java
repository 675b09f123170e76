/*
 * Dialog that lets the user change a post's text. The caller sets news before showing it, and may
 * also set adapter and isFromNewsList. onCreateDialog fills the field with the current text, and
 * Save starts savePostTask on the thread pool. The task shows the spinner, disables Save and calls
 * DAOG2.editPost in the background. Back on the UI thread it either toasts an error, or writes the
 * new text into the shared News content, refreshes the adapter or the reading screen, and
 * dismisses.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.example.hmo.bns.R;
import com.example.hmo.bns.ReadPostActivity;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;

/**
 * Edits the text of the user's post. From a list the adapter is refreshed; from ReadPostActivity
 * (isFromNewsList false) that screen shows the new text.
 */
public class pop_edit_post extends DialogFragment {

    /**
     * Must be set before the dialog is created, since onCreateDialog reads its content text at
     * once.
     */
    public News news;
    public NewsAdapter adapter;
    /**
     * Defaults to true. When false, the hosting activity has to be a ReadPostActivity, because
     * onPostExecute casts getActivity() to it.
     */
    public boolean isFromNewsList = true;

    private EditText postText;
    private Button btnSave;
    private ProgressBar loading;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_edit_post);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        postText = dialog.findViewById(R.id.editPostText);
        btnSave = dialog.findViewById(R.id.btnSavePost);
        loading = dialog.findViewById(R.id.loading);
        ImageButton icclose = dialog.findViewById(R.id.icclose);

        postText.setText(news.getContent().getText());
        icclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it is never sent; the
                // trimmed value is what gets saved and shown.
                String text = postText.getText().toString().trim();
                if (text.isEmpty()) {
                    Tools.showToast(getActivity().getString(R.string.post_text_empty), getActivity());
                } else {
                    // THREAD_POOL_EXECUTOR lets the save run alongside other AsyncTasks instead of
                    // queueing behind them on the serial default executor.
                    new savePostTask(text).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        return dialog;
    }

    private class savePostTask extends AsyncTask<String, Integer, String> {
        private final String text;
        private boolean error = false;

        savePostTask(String text) {
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            // Disabling Save stops a second tap from starting another save while this one runs;
            // onPostExecute enables it again.
            btnSave.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception from the server call only sets the error flag, so the UI thread
                // decides what the user sees.
                DAOG2.editPost(getActivity(), news.getContent(), text);
            } catch (Exception e) {
                error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The spinner and button are restored before the error check, so after a failed
                // save the dialog stays usable for another try.
                loading.setVisibility(View.GONE);
                btnSave.setEnabled(true);
                if (error) {
                    Tools.showToast(getActivity().getString(R.string.oops), getActivity());
                    return;
                }
                // The shared model changes only after the server call succeeded, so lists and the
                // reading screen never show text that was not saved.
                news.getContent().setText(text);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (!isFromNewsList) {
                    ((ReadPostActivity) getActivity()).showPost();
                }
                // The surrounding catch swallows failures here, such as getActivity() returning
                // null once the dialog is detached.
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
