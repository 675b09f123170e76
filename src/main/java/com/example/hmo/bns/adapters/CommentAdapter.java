/*
 * Binds Comment objects to row_comment rows and wires each row's actions. The reply count opens a
 * commentSubComsPop for that comment, and the reply button hands the thread id, the replied-to
 * comment and its author to NewsVideoActivity's add-comment pop. The same adapter serves the
 * top-level list and the replies list: parent decides which thread a reply joins, and showReplies
 * decides whether reply counts appear at all.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.pops.commentSubComsPop;
import com.example.hmo.bns.tools.TimeUtils;

import java.util.ArrayList;

/**
 * The comments of a news item, or (with a parent) the replies of one comment. A row shows the
 * author, the time, the text and photo, the reactions, a reply button and the reply count, which
 * opens the replies pop.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    /** Own comments posted anonymously / visible only to me, counted while paging. */
    public int anon = 0, dz = 0;
    /**
     * The list is held as given, not copied, so the caller's changes show after a notify.
     */
    private final ArrayList<Comment> comments;
    private final Activity activity;
    private final Comment parent;
    /**
     * False hides the reply count on every row, whatever its number of replies.
     */
    private final boolean showReplies;
    private final News news;

    /** parent: the thread when listing replies (null for the news' comments); pop: the replies pop shown in. */
    public CommentAdapter(ArrayList<Comment> comments, Activity activity, Comment parent, boolean showReplies,
                          commentSubComsPop pop, Object o1, Object o2, boolean b1, boolean b2, News news) {
        this.comments = comments;
        this.activity = activity;
        this.parent = parent;
        this.showReplies = showReplies;
        this.news = news;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView userPhoto, image;
        TextView userName, timeAgo, text, likes, dislikes, reply, replies;

        Holder(View v) {
            super(v);
            userPhoto = v.findViewById(R.id.userPhoto);
            image = v.findViewById(R.id.commentImage);
            userName = v.findViewById(R.id.commentUserName);
            timeAgo = v.findViewById(R.id.timeAgo);
            text = v.findViewById(R.id.commenttext);
            likes = v.findViewById(R.id.count_likes);
            dislikes = v.findViewById(R.id.count_dislikes);
            reply = v.findViewById(R.id.reply);
            replies = v.findViewById(R.id.replies);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_comment, parentView, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        final Comment comment = comments.get(position);
        try {
            // A comment without a user throws here and skips both the photo and the name.
            comment.getUser().putPhoto(activity, h.userPhoto, true);
            h.userName.setText(comment.getUser().getName());
        } catch (Exception e) {
        }
        try {
            // getTemps must be a numeric string for TimeUtils.ago; anything else leaves the time
            // blank.
            h.timeAgo.setText(TimeUtils.ago(Long.parseLong(comment.getTemps()), activity, true));
        } catch (Exception e) {
            h.timeAgo.setText("");
        }
        h.text.setText(comment.getComment());
        // Visibility is set in both branches because a recycled holder keeps the state of its last
        // comment.
        if (comment.getImage() == null || comment.getImage().isEmpty()) {
            h.image.setVisibility(View.GONE);
        } else {
            h.image.setVisibility(View.VISIBLE);
            Glide.with(activity).load(comment.getImage()).into(h.image);
        }
        h.likes.setText(String.valueOf(comment.getLikecomment()));
        h.dislikes.setText(String.valueOf(comment.getDislikecomment()));
        // 0xFFFFF4CC is an opaque tint for format messages; other rows get alpha 0, which clears a
        // tint left by recycling.
        h.itemView.setBackgroundColor(comment.isFormatMessage() ? 0xFFFFF4CC : 0x00000000);

        int replies = comment.getSubComments().size();
        // The count shows only with showReplies and at least one reply: 3 replies with showReplies
        // true show the count, and 0 replies hide it.
        h.replies.setVisibility(showReplies && replies > 0 ? View.VISIBLE : View.GONE);
        h.replies.setText(activity.getString(R.string.replies_count, replies));
        // 0 means there is no pinged reply to mark.
        h.replies.setOnClickListener(v -> openSubcommentPop(comment, 0));

        h.reply.setOnClickListener(v -> {
            // Replying inside a replies list attaches to the parent thread, while the tapped
            // comment's id and text are still passed as the one being answered.
            Comment thread = parent != null ? parent : comment;
            // The host must be NewsVideoActivity; on any other activity the cast fails and the tap
            // does nothing.
            try {
                ((NewsVideoActivity) activity).gotopopaddcomment(thread.getId(), comment.getId(), comment.getComment(), comment.getUser());
            } catch (Exception e) {
            }
        });
    }

    /** Opens the replies of comment; a pinged reply (id > 0) is marked and scrolled to. */
    public void openSubcommentPop(Comment comment, int pingedSubComment) {
        commentSubComsPop pop = new commentSubComsPop();
        pop.comment = comment;
        pop.news = news;
        pop.pingedSubComment = pingedSubComment;
        // A finishing activity gets no pop, so no dialog is attached to a screen that is closing.
        if (!activity.isFinishing())
            pop.show(activity.getFragmentManager(), "");
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
