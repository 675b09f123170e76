/*
 * Keeps a serializable record of a user's post plus this device's like state for it. Likes are
 * kept as a set of post-id strings under "liked" in the "bns_post_likes" preferences. like and
 * unlike update that set first and then report to the server through DAOG2, leaving the likes
 * count field to the caller. Whether post notifications are off is read from DBS.
 */
package com.example.hmo.bns.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** A user's post: text, an optional link (url, title, image), likes. My likes are kept locally. */
public class UserContent implements Serializable {
    private int id;
    private User user;
    private String text = "";
    private String image = "";
    private String temps = "";
    private String linkUrl = "";
    private String linkTitle = "";
    private String linkImage = "";
    /**
     * likes holds whatever was loaded or set; like and unlike never change it.
     */
    private int likes;
    private int comments;
    private int contentToPing;
    private boolean approveFirst;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("bns_post_likes", Context.MODE_PRIVATE);
    }

    private void setLiked(Context context, boolean liked) {
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet before adding or removing. Writing back a fresh set also lets the editor see the
        // change.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("liked", new HashSet<>()));
        // Ids are stored as strings, so post 42 becomes "42". Adding an id twice or removing one
        // that is absent leaves the set unchanged.
        if (liked) ids.add(String.valueOf(id));
        else ids.remove(String.valueOf(id));
        prefs(context).edit().putStringSet("liked", ids).apply();
    }

    public boolean isLiked(Context context) {
        // A missing key falls back to an empty set, so a post counts as unliked until like is
        // called on this device.
        return prefs(context).getStringSet("liked", new HashSet<>()).contains(String.valueOf(id));
    }

    /** Likes the post, here and on the server (the caller moves the count). */
    public void like(Context context) {
        setLiked(context, true);
        // The local set is written before the server call. 1 marks a like here, and unlike sends
        // 0.
        DAOG2.likePost(context, id, 1);
    }

    public void unlike(Context context) {
        setLiked(context, false);
        DAOG2.likePost(context, id, 0);
    }

    /** What is shared for the post: its link, or its text when it has none. */
    public String sharingLink() {
        // A null or empty linkUrl falls back to text, so a post without a link shares its own
        // text.
        return linkUrl != null && !linkUrl.isEmpty() ? linkUrl : text;
    }

    public boolean isNotifPostDisabled(Context context) {
        // As elsewhere in these models, DBS.getInstance runs first and its result is dropped
        // before the static query.
        DBS.getInstance(context);
        return DBS.isDisabledPostNotif(this);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getContentToPing() {
        return contentToPing;
    }

    public void setContentToPing(int contentToPing) {
        this.contentToPing = contentToPing;
    }

    public boolean isApproveFirst() {
        return approveFirst;
    }

    public void setApproveFirst(boolean approveFirst) {
        this.approveFirst = approveFirst;
    }
}
