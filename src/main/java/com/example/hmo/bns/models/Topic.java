package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DBS;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A news topic. Followed topics live in DBS; each one is also the FCM topic "topic_<id>". */
public class Topic implements Serializable {
    private int id;
    private String title = "";
    private String photo = "";
    private String bgCover = "";
    private int followers;
    private int nbrnews;
    private int views;

    public static String fcmTopic(int id) {
        return "topic_" + id;
    }

    /** Subscribes this device to the FCM topic of every followed topic. */
    public static void subscribeFCMTopics(Context context) {
        for (Topic topic : getFollowedTopics(context, true, 0)) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic(topic.getId()));
            } catch (Exception ignored) {
            }
        }
    }

    /** Follows (follow true) or unfollows the topic: stored in DBS and its FCM topic joined or left. */
    public static void insertTopic(Context context, Topic topic, boolean follow) {
        DBS.getInstance(context);
        DBS.insertTopic(topic, follow);
        try {
            if (follow) FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic(topic.getId()));
            else FirebaseMessaging.getInstance().unsubscribeFromTopic(fcmTopic(topic.getId()));
        } catch (Exception ignored) {
        }
    }

    /** Whether the topic id is followed; any failure counts as not followed. */
    public static boolean isTopicFollowed(Context context, int id, boolean fromDb) {
        try {
            DBS.getInstance(context);
            return DBS.isTopicFollowed(id);
        } catch (Exception e) {
            return false;
        }
    }

    /** The followed topics, at most limit of them (0 = all); an empty list on failure. */
    public static List<Topic> getFollowedTopics(Context context, boolean fromDb, int limit) {
        try {
            List<Topic> topics = DBS.getInstance(context).followedTopics();
            return limit > 0 && topics.size() > limit ? new ArrayList<>(topics.subList(0, limit)) : topics;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBgCover() {
        return bgCover;
    }

    public void setBgCover(String bgCover) {
        this.bgCover = bgCover;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getNbrnews() {
        return nbrnews;
    }

    public void setNbrnews(int nbrnews) {
        this.nbrnews = nbrnews;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
