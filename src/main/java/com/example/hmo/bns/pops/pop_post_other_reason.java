/*
 * Dialog for reporting a post with a reason the user writes. The caller sets news, and sets
 * newslist and newsadapter if the post should leave a list. On Send, a reason that is empty after
 * trimming only shows a toast. Otherwise the report goes through DAOG2.reportPost, the post is
 * removed from newslist and the adapter refreshed, a confirmation toast shows and the dialog
 * closes.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

/**
 * Reports a user post with a reason the user writes. The reported post leaves the list it was in.
 */
public class pop_post_other_reason extends DialogFragment {

    public News news;
    /**
     * Optional; when null the post is still reported but no list changes.
     */
    public ArrayList<News> newslist;
    public NewsAdapter newsadapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_other_reason);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final EditText reasonText = dialog.findViewById(R.id.reasonText);
        Button btnSend = dialog.findViewById(R.id.btnSendReason);
        ImageButton icclose = dialog.findViewById(R.id.icclose);

        icclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonText.getText().toString().trim();
                if (reason.isEmpty()) {
                    Tools.showToast(getActivity().getString(R.string.write_reason), getActivity());
                    // Returning here keeps the dialog open so the user can still write a reason.
                    return;
                }
                // The report is sent before the list is touched, and its result is not checked
                // here.
                DAOG2.reportPost(getActivity(), news.getContent(), reason);
                try {
                    // remove returns false when the post is not in the list, so the adapter is
                    // notified only after a real removal. Any exception in this block is
                    // swallowed, so the confirmation and dismiss still run.
                    if (newslist != null && newslist.remove(news)) {
                        newsadapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
                Tools.showToast(getActivity().getString(R.string.post_reported), getActivity());
                dismiss();
            }
        });
        return dialog;
    }
}
