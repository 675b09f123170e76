package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Dashboard tab. type: 0 plain tab (3 also), 1 the "more" button, other values a large row of
 * the tab preferences. Fixed tabs have ids 1 to 4 (1, the main feed, can't be hidden); topic tabs
 * carry their topic's id with istopic true; the "more" row has id MORE.
 */
public class TabsNavigation implements Serializable {
    public static final int MAIN = 1, LATEST = 2, TRENDING = 3, VIDEOS = 4, MORE = -6;

    private int id;
    private int type;
    private String title = "";
    private boolean isactive;
    private boolean istopic;

    public TabsNavigation() {
    }

    public TabsNavigation(int id, String title, int type, boolean istopic) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.istopic = istopic;
    }

    /** All tabs in strip order: the fixed ones, the followed topics, then "more". Hidden ones included. */
    public static ArrayList<TabsNavigation> getTabs(Context context) {
        ArrayList<TabsNavigation> tabs = new ArrayList<>();
        TabsNavigation main = new TabsNavigation(MAIN, context.getString(R.string.todaynews), 0, false);
        main.setIsactive(true);
        tabs.add(main);
        tabs.add(new TabsNavigation(LATEST, context.getString(R.string.thelatest), 0, false));
        tabs.add(new TabsNavigation(TRENDING, context.getString(R.string.trending), 0, false));
        tabs.add(new TabsNavigation(VIDEOS, context.getString(R.string.videos), 0, false));
        for (Topic topic : Topic.getFollowedTopics(context, true, 0)) {
            tabs.add(new TabsNavigation(topic.getId(), topic.getTitle(), 0, true));
        }
        tabs.add(new TabsNavigation(MORE, "", 1, false));
        return tabs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIsactive() {
        return isactive;
    }

    public void setIsactive(boolean isactive) {
        this.isactive = isactive;
    }

    public boolean isIstopic() {
        return istopic;
    }
}
