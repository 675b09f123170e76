/*
 * Serializable comment model that holds a thread one level per object: each reply is another
 * Comment added to its parent's subComments. Besides its plain fields it sends two actions
 * outward. Engagement points go to DBS. The mute check goes to NotificationsManager under the
 * "comment" kind with this comment's id. Counters and scores start at 0 and strings at "", so a
 * freshly built comment shows as empty rather than null.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DBS;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment on a news item. subcomment is the parent comment's id (0 for a top-level comment);
 * replies are gathered in subComments. viewType 102 marks an ad row among comments.
 */
public class Comment implements Serializable {
    private int id;
    private int newsId;
    private int subcomment;
    private int viewType;
    private User user;
    private String comment = "";
    private String image = "";
    private String temps = "";
    private int likecomment;
    private int dislikecomment;
    /**
     * Starts empty and is only appended to by addSubcomment; there is no setter, so the list
     * object stays the same for the comment's life.
     */
    private ArrayList<Comment> subComments = new ArrayList<>();
    private int scoreReactions;
    private int scoreRelations;
    private int score;
    private String digx = "";
    private String likes = "";
    private int liked;
    private int disliked;
    private boolean formatMessage;

    /** Adds points to my engagement with user (following, blocking ...). */
    public static void trackengagement(Context context, User user, int points) {
        // getInstance is called with this context and its result is dropped; the static
        // trackengagement call that follows takes no context of its own.
        DBS.getInstance(context);
        DBS.trackengagement(user, points);
    }

    public boolean isNotifCommentDisabled(Context context) {
        // True only when String.valueOf(id) is in the stored "comment" mute set; a comment never
        // muted returns false.
        return NotificationsManager.isMuted(context, "comment", id);
    }

    public void addSubcomment(Comment reply) {
        // Appends in call order with no check for duplicates, so adding the same reply twice shows
        // it twice.
        subComments.add(reply);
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

    public int getSubcomment() {
        return subcomment;
    }

    public void setSubcomment(int subcomment) {
        this.subcomment = subcomment;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTemps() {
        return temps;
    }

    public void setTemps(String temps) {
        this.temps = temps;
    }

    public int getLikecomment() {
        return likecomment;
    }

    public void setLikecomment(int likecomment) {
        this.likecomment = likecomment;
    }

    public int getDislikecomment() {
        return dislikecomment;
    }

    public void setDislikecomment(int dislikecomment) {
        this.dislikecomment = dislikecomment;
    }

    public ArrayList<Comment> getSubComments() {
        // Returns the live list, so changes made by the caller change this comment's replies.
        return subComments;
    }

    public int getScoreReactions() {
        return scoreReactions;
    }

    public void setScoreReactions(int scoreReactions) {
        this.scoreReactions = scoreReactions;
    }

    public int getScoreRelations() {
        return scoreRelations;
    }

    public void setScoreRelations(int scoreRelations) {
        this.scoreRelations = scoreRelations;
    }

    public int getComScore() {
        // Returns the field written by setScore; the getter's name differs from the setter's.
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /** Visibility marker of the other reading screen: "0" only its author sees it. */
    public String getDigx() {
        return digx;
    }

    /** The e-mails of the users who liked it, as one string. */
    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public void setDisliked(int disliked) {
        this.disliked = disliked;
    }

    public boolean isFormatMessage() {
        return formatMessage;
    }

    public void setFormatMessage(boolean formatMessage) {
        this.formatMessage = formatMessage;
    }
}
