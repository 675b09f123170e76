/*
 * Dialog anchored at the bottom of the screen that shows the like and dislike counts of news. Each
 * button forwards the tapped view to the hosting NewsVideoActivity's likeNews or DislikeNews and
 * then closes. The host must be a NewsVideoActivity, since both handlers cast getActivity() to it.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;

/** Like or dislike the news being read; the reading screen records the reaction. */
public class reactionnews extends DialogFragment {
    public News news;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_reaction_news);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets only the layout's own shape show, placed at the
        // bottom by the gravity set next.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        ((TextView) dialog.findViewById(R.id.count_likes)).setText(String.valueOf(news.getLikes()));
        ((TextView) dialog.findViewById(R.id.count_dislikes)).setText(String.valueOf(news.getDislikes()));

        // The counts are read once when the dialog is built; they are not refreshed after a tap,
        // because the dialog closes right away.
        dialog.findViewById(R.id.btn_like).setOnClickListener(v -> {
            ((NewsVideoActivity) getActivity()).likeNews(v);
            dismiss();
        });
        dialog.findViewById(R.id.btn_dislike).setOnClickListener(v -> {
            ((NewsVideoActivity) getActivity()).DislikeNews(v);
            dismiss();
        });
        return dialog;
    }
}
