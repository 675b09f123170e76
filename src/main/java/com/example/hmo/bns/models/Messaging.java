/*
 * Serializable direct-message model with plain fields plus one static check that decides whether a
 * notification from a sender may appear. isme, istypin and seen start false and the strings start
 * empty.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DBS;

import java.io.Serializable;

/** One direct message. ago is the send time in seconds as a numeric string. */
public class Messaging implements Serializable {
    private int id;
    private User user;
    private String message = "";
    private String imageChat = "";
    private String ago = "";
    private boolean isme;
    private boolean istypin;
    private boolean seen;

    /** A message notification from this sender is shown unless I blocked them or they blocked me. */
    public static boolean canShowMessageNotification(Context context, User sender) {
        try {
            DBS.getInstance(context);
            return !DBS.isUserBlocked(sender) && !DBS.isBlockedMe(sender.getId());
        } catch (Exception e) {
            // Any exception thrown during the checks lets the notification show, so a failed
            // lookup never silences messages.
            return true;
        }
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageChat() {
        return imageChat;
    }

    public void setImageChat(String imageChat) {
        this.imageChat = imageChat;
    }

    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public boolean getIsme() {
        return isme;
    }

    public void setIsme(boolean isme) {
        this.isme = isme;
    }

    public boolean isIstypin() {
        return istypin;
    }

    public void setIstypin(boolean istypin) {
        this.istypin = istypin;
    }

    public boolean getSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
