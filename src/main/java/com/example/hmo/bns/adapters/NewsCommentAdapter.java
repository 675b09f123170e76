/*
 * Renders a mixed list in which each item is cast to News. Ad items become zero-height placeholder
 * rows, and the rest show the title plus up to three top-level comments, each with its reply
 * count. Comment rows are built on every bind by inflating row_comment_small into the holder's
 * container, and the whole item opens the news through Tools.classTogo.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

/**
 * The news items the user commented on (MyCommentsActivity), each with its comments in the order
 * the screen gives them and the number of replies. Rows of viewType 102 are ad rows; with no ad
 * loaded they stay empty. A tap on an item opens it in its reading screen.
 */
public class NewsCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cap on top-level comments per item: five top-level comments and two replies show the first
     * three top-level ones.
     */
    private static final int MAX_COMMENTS = 3;
    /**
     * Raw list; getItemViewType and onBindViewHolder cast every element to News, so elements of
     * other types fail there.
     */
    private ArrayList mDataset;
    private Activity context;

    public NewsCommentAdapter(Activity context, ArrayList dataset, Boolean related, int fromactivity) {
        this.context = context;
        this.mDataset = dataset;
    }

    static class newsCommentViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitle;
        LinearLayout commentsList;

        newsCommentViewHolder(View v) {
            super(v);
            newsTitle = v.findViewById(R.id.newsTitle);
            commentsList = v.findViewById(R.id.commentsList);
        }
    }

    static class adViewHolder extends RecyclerView.ViewHolder {
        adViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any viewType other than 102 maps to 0, the news row.
        return ((News) mDataset.get(position)).getViewType() == 102 ? 102 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 102) {
            View empty = new View(parent.getContext());
            // A height of 0 keeps the ad slot from taking space.
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new adViewHolder(empty);
        }
        return new newsCommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders have nothing to bind.
        if (!(holder instanceof newsCommentViewHolder)) {
            return;
        }
        final News news = (News) mDataset.get(position);
        newsCommentViewHolder h = (newsCommentViewHolder) holder;
        h.newsTitle.setText(news.getTitle());
        // Recycled rows still hold the previous item's comment views, so they are cleared before
        // new ones are added.
        h.commentsList.removeAllViews();
        int shown = 0;
        // a copy: MyCommentsActivity reorders the comments off the main thread while rows may bind
        for (Comment comment : new ArrayList<>(news.getComments())) {
            // replies are counted under their parent, not listed
            if (comment.getSubcomment() != 0 || shown >= MAX_COMMENTS) {
                // The loop uses continue rather than break, so the rest of the list is still
                // walked but adds nothing.
                continue;
            }
            shown++;
            View row = LayoutInflater.from(context).inflate(R.layout.row_comment_small, h.commentsList, false);
            // A null user or an empty name shows the Anon string.
            String name = comment.getUser() == null || comment.getUser().getName().isEmpty() ? context.getString(R.string.Anon) : comment.getUser().getName();
            ((TextView) row.findViewById(R.id.username)).setText(name);
            ((TextView) row.findViewById(R.id.commenttext)).setText(comment.getComment());
            TextView replies = row.findViewById(R.id.nbrReplies);
            int nbr = comment.getSubComments().size();
            replies.setVisibility(nbr > 0 ? View.VISIBLE : View.GONE);
            // The text is set even when the view is hidden; 2 replies reads "2 " followed by the
            // replies string.
            replies.setText(nbr + " " + context.getString(R.string.replies));
            h.commentsList.addView(row);
        }
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from classTogo or from starting the activity are swallowed, leaving the
                // tap without effect.
                try {
                    Intent i = new Intent(context, Tools.classTogo(news));
                    i.putExtra("news", news);
                    context.startActivity(i);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
