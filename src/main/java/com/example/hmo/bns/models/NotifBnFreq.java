/*
 * Plain holder for one frequency option shown in a list, built either empty (id 0, empty texts) or
 * with all five values at once.
 */
package com.example.hmo.bns.models;

/** One breaking-news frequency choice (ids 1 to 3) with its icon and icon background. */
public class NotifBnFreq {
    private int id;
    private int icon;
    private int background;
    private String title = "";
    private String description = "";

    public NotifBnFreq() {
    }

    /**
     * Arguments come as id, title, description, then icon and background, which differs from the
     * field order; id, icon and background are all ints, so a call that mixes them up compiles
     * without error.
     */
    public NotifBnFreq(int id, String title, String description, int icon, int background) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.background = background;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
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
}
