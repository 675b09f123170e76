/*
 * Carries the values needed to post one notification, filled in by setters. isnews and the two
 * action intents are public fields; the rest are private with accessors. Nothing here checks or
 * defaults the values. photo, sourcephoto, soundurl, vibration, the intents and both users stay
 * null until set, while channelName, title and description start empty.
 */
package com.example.hmo.bns;

import android.app.PendingIntent;
import android.net.Uri;

import com.example.hmo.bns.models.User;

/**
 * What MyFirebaseMessagingService needs to post one notification. type picks the channel and the
 * per-type setting. The action intents and isnews are read as fields.
 */
public class notificationObject {
    /**
     * These three fields are public and also have setters; both ways write the same field.
     */
    public boolean isnews;
    public PendingIntent turnoffnotifIntent;
    public PendingIntent unfollowIntent;
    private boolean isnewPost;
    private boolean message;
    private int notifId;
    private int type;
    private int smallicon;
    private String channelName = "";
    private String title = "";
    private String description = "";
    /**
     * photo and sourcephoto start null, not empty like the text fields, so readers must check for
     * null.
     */
    private String photo;
    private String sourcephoto;
    /**
     * soundurl stays null unless a caller sets one.
     */
    private Uri soundurl;
    /**
     * The array is kept by reference, not copied. Changing it after setVibration, or through
     * getVibration, changes what this object holds.
     */
    private long[] vibration;
    /**
     * pendingIntent is separate from the two public action intents.
     */
    private PendingIntent pendingIntent;
    private User user;
    private User sender;

    public void setIsnews(boolean isnews) {
        this.isnews = isnews;
    }

    public void setTurnoffnotifIntent(PendingIntent turnoffnotifIntent) {
        this.turnoffnotifIntent = turnoffnotifIntent;
    }

    public void setUnfollowIntent(PendingIntent unfollowIntent) {
        this.unfollowIntent = unfollowIntent;
    }

    public boolean isIsnewPost() {
        return isnewPost;
    }

    public void setIsnewPost(boolean isnewPost) {
        this.isnewPost = isnewPost;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSmallicon() {
        return smallicon;
    }

    public void setSmallicon(int smallicon) {
        this.smallicon = smallicon;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSourcephoto() {
        return sourcephoto;
    }

    public void setSourcephoto(String sourcephoto) {
        this.sourcephoto = sourcephoto;
    }

    public Uri getSoundurl() {
        return soundurl;
    }

    public void setSoundurl(Uri soundurl) {
        this.soundurl = soundurl;
    }

    public long[] getVibration() {
        return vibration;
    }

    public void setVibration(long[] vibration) {
        this.vibration = vibration;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
