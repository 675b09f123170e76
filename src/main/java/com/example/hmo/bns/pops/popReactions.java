/*
 * Places a small transparent dialog at a position chosen by the caller and shows the news item's
 * like and dislike counts. Each button passes the news, the like button and both count views to
 * the feed adapter, then done() redraws the row and closes the dialog. The caller sets news,
 * adaper, mDataset, xpos and ypos before showing.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;

/**
 * Like or dislike a feed row's news, shown at the row's title (xpos, ypos). The adapter records
 * the reaction (DBS, server, counters) and the row is redrawn.
 */
public class popReactions extends DialogFragment {
    public News news;
    public NewsAdapter adaper;
    public int xpos, ypos;
    public ArrayList<News> mDataset;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_reactions);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // With top-start gravity, x and y are pixel offsets from the top-left corner in
        // left-to-right layouts. For example, x 40 and y 300 place the dialog 40 px in and 300 px
        // down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = xpos;
        params.y = ypos;
        dialog.getWindow().setAttributes(params);

        ImageButton like = dialog.findViewById(R.id.btn_like);
        TextView likes = dialog.findViewById(R.id.count_likes), dislikes = dialog.findViewById(R.id.count_dislikes);
        likes.setText(String.valueOf(news.getLikes()));
        dislikes.setText(String.valueOf(news.getDislikes()));
        like.setOnClickListener(v -> {
            adaper.LikeNews(news, like, likes, dislikes);
            done();
        });
        dialog.findViewById(R.id.btn_dislike).setOnClickListener(v -> {
            adaper.dislike(news, like, likes, dislikes);
            done();
        });
        return dialog;
    }

    /**
     * Redraws the row at the news item's index in mDataset. If mDataset or adaper is null, the
     * exception is ignored and the dialog still closes.
     */
    private void done() {
        try {
            adaper.notifyItemChanged(mDataset.indexOf(news));
        } catch (Exception ignored) {
        }
        dismiss();
    }
}
