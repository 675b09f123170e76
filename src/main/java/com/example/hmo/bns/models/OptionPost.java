/*
 * Holder for one row of an options dialog, with a single constructor that sets all five values;
 * there is no empty constructor, so every row starts fully filled.
 */
package com.example.hmo.bns.models;

/** One row of an options dialog; the id picks the action, the type the row kind. */
public class OptionPost {
    private int id;
    private int type;
    private int icon;
    private String title = "";
    private String description = "";

    /**
     * The order is id, icon, title, description, type; id, icon and type are all ints, so a call
     * that mixes them compiles and only shows up as a wrong action, icon or row kind.
     */
    public OptionPost(int id, int icon, String title, String description, int type) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.type = type;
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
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
