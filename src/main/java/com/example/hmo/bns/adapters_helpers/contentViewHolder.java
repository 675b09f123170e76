/*
 * Binds a user post from the item's UserContent. It fills the author, age, text, picture, link
 * zone, like icon and counts. It then wires each control to an adapter method: followuser,
 * openLink, likePost, clickToReadPost, xsharePost and userPostThreeDots. Taps on the author's name
 * or photo open the profile through Rows.openProfile.
 */
package com.example.hmo.bns.adapters_helpers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.tools.TimeUtils;

/** Holder of a user post row (types 11, 16 and 20): author, text, picture, link, likes, comments, share. */
public class contentViewHolder extends RecyclerView.ViewHolder {
    public ImageView userPhoto, post_image;
    public TextView username, timecontent, post_text, link_title, likes, comments;
    public ImageButton btn_like;
    public View link_zone, btn_comment, btn_share, showpop;
    public Button btn_follow;

    public contentViewHolder(View v) {
        super(v);
        userPhoto = v.findViewById(R.id.userPhoto);
        post_image = v.findViewById(R.id.post_image);
        username = v.findViewById(R.id.username);
        timecontent = v.findViewById(R.id.timecontent);
        post_text = v.findViewById(R.id.post_text);
        link_title = v.findViewById(R.id.link_title);
        likes = v.findViewById(R.id.likes);
        comments = v.findViewById(R.id.comments);
        btn_like = v.findViewById(R.id.btn_like);
        link_zone = v.findViewById(R.id.link_zone);
        btn_comment = v.findViewById(R.id.btn_comment);
        btn_share = v.findViewById(R.id.btn_share);
        showpop = v.findViewById(R.id.showpop);
        btn_follow = v.findViewById(R.id.btn_follow);
    }

    public static void bind(NewsAdapter a, RecyclerView.ViewHolder holder, News news, int position, int viewtype) {
        contentViewHolder h = (contentViewHolder) holder;
        UserContent content = news.getContent();
        // Returning here leaves every view and listener as the last bind set them in a recycled
        // holder.
        if (content == null) return;
        User user = content.getUser();
        // With no user, the name, photo, follow button and their listeners are left unchanged.
        if (user != null) {
            h.username.setText(user.getName());
            user.putPhoto(a.context, h.userPhoto, true);
            h.username.setOnClickListener(v -> Rows.openProfile(a.context, user));
            h.userPhoto.setOnClickListener(v -> Rows.openProfile(a.context, user));
            // Follow shows only for another person not already followed according to DBS; your own
            // post, or an author you follow, hides it.
            boolean canFollow = !Rows.isMe(a.context, user) && !DBS.isUserfollowed(user);
            h.btn_follow.setVisibility(canFollow ? View.VISIBLE : View.GONE);
            h.btn_follow.setOnClickListener(v -> {
                a.followuser(a.context, user, h);
                // Hidden as soon as followuser returns, whatever that call did.
                h.btn_follow.setVisibility(View.GONE);
            });
        }
        try {
            // temps is parsed as epoch-like long and passed to TimeUtils.ago; a null or
            // non-numeric value throws, the exception is swallowed, and the previous text stays.
            h.timecontent.setText(TimeUtils.ago(Long.parseLong(content.getTemps()), a.context, true));
        } catch (Exception ignored) {
        }
        String text = content.getText() == null ? "" : content.getText();
        int max = a.getPostTextLength(h.post_text);
        // Text longer than the adapter's limit is cut to max characters plus an ellipsis; with max
        // 200, a 250-character text shows its first 200 characters and "…". A null text becomes
        // "", which Rows.text hides.
        Rows.text(h.post_text, text.length() > max ? text.substring(0, max) + "…" : text);
        Rows.image(a.context, h.post_image, content.getImage());
        boolean link = content.getLinkUrl() != null && !content.getLinkUrl().isEmpty();
        h.link_zone.setVisibility(link ? View.VISIBLE : View.GONE);
        // The link title is set even when the zone is hidden.
        h.link_title.setText(content.getLinkTitle());
        h.link_zone.setOnClickListener(v -> a.openLink(content));
        // Chosen from the current liked state on each bind because the holder may last have shown
        // another post.
        h.btn_like.setImageResource(content.isLiked(a.context) ? R.drawable.ic_heart_outline_red : R.drawable.ic_heart_outline);
        a.likesCounter(content, h.likes);
        h.btn_like.setOnClickListener(v -> {
            a.likePost(content, h.btn_like, true);
            // The count is read again right after likePost, so it shows whatever likePost changed
            // before returning.
            a.likesCounter(content, h.likes);
        });
        h.comments.setText(String.valueOf(content.getComments()));
        // The text and the picture open the post; the comment button makes the same call with the
        // last argument true.
        h.post_text.setOnClickListener(v -> a.clickToReadPost(news, h.post_text, viewtype, false));
        h.post_image.setOnClickListener(v -> a.clickToReadPost(news, h.post_text, viewtype, false));
        h.btn_comment.setOnClickListener(v -> a.clickToReadPost(news, h.post_text, viewtype, true));
        h.btn_share.setOnClickListener(v -> a.xsharePost(content));
        h.showpop.setOnClickListener(v -> a.userPostThreeDots(news));
    }
}
