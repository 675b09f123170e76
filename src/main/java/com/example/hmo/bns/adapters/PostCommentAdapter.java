/*
 * Binds each Comment to a row_post_comment row with the author's name and photo, the text and the
 * relative time. The name opens ProfileActivity with the comment's user as the "user" extra.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

/**
 * The comments of a user post: author, text and time. A tap on the author opens the profile.
 */
public class PostCommentAdapter extends RecyclerView.Adapter<PostCommentAdapter.commentViewHolder> {

    /**
     * Held by reference; changes made by the owner appear after it notifies.
     */
    private ArrayList<Comment> mDataset;
    private Context context;

    public PostCommentAdapter(Context context, ArrayList<Comment> dataset) {
        this.context = context;
        this.mDataset = dataset;
    }

    public static class commentViewHolder extends RecyclerView.ViewHolder {
        ImageView userphoto;
        TextView username, commenttext, timeago;

        public commentViewHolder(View v) {
            super(v);
            userphoto = v.findViewById(R.id.userphoto);
            username = v.findViewById(R.id.username);
            commenttext = v.findViewById(R.id.commenttext);
            timeago = v.findViewById(R.id.timeago);
        }
    }

    @Override
    public commentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new commentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(commentViewHolder holder, int position) {
        final Comment comment = mDataset.get(position);
        // The text is set first, outside the try blocks, so it shows even when the user or time
        // data fails.
        holder.commenttext.setText(comment.getComment());
        try {
            // An empty name shows the Anon string; a null user throws and skips both the name and
            // the photo, since the photo line comes after.
            holder.username.setText(comment.getUser().getName().isEmpty() ? context.getString(R.string.Anon) : comment.getUser().getName());
            comment.getUser().putPhoto(context, holder.userphoto, true);
        } catch (Exception ignored) {
        }
        try {
            // getTemps must parse as a long; null or non-numeric text leaves the time empty.
            holder.timeago.setText(TimeUtils.ago(Long.parseLong(comment.getTemps()), context, true));
        } catch (Exception e) {
            holder.timeago.setText("");
        }
        // The listener captures this row's comment, so a recycled holder gets a new listener on
        // each bind and never opens the previous author.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("user", comment.getUser());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
