/*
 * Groups topics under one category id and title, as a serializable record.
 */
package com.example.hmo.bns.models;

import java.io.Serializable;
import java.util.ArrayList;

/** A category of topics. */
public class TopicCat implements Serializable {
    private int id;
    private String title = "";
    /**
     * The list starts empty rather than null. getTopics returns this same list object, so adding
     * to it changes the category. setTopics replaces it, null included.
     */
    private ArrayList<Topic> topics = new ArrayList<>();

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

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }
}
