/*
 * Keeps a serializable comment record with the comment's id, post id, author, text and time
 * string. It also asks NotificationsManager whether notifications for this comment are muted.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import java.io.Serializable;

/** A comment on a user post (newsId is the post's id). */
public class PostComment implements Serializable {
    private int id;
    private int newsId;
    private User user;
    private String text = "";
    private String temps = "";

    /**
     * The lookup uses this comment's own id, not newsId, under the "postcomment" kind.
     * NotificationsManager decides what counts as muted.
     */
    public boolean isNotifPostCommentDisabled(Context context) {
        return NotificationsManager.isMuted(context, "postcomment", id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTemps() {
        return temps;
    }

    public void setTemps(String temps) {
        this.temps = temps;
    }
}
