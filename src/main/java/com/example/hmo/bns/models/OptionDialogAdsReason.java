/*
 * Holder for one selectable reason in the ad report dialog: an id, a type and a title, built empty
 * or with all three.
 */
package com.example.hmo.bns.models;

/** One reason in the report-an-ad dialog. */
public class OptionDialogAdsReason {
    private int id;
    private int type;
    private String title = "";

    public OptionDialogAdsReason() {
    }

    /**
     * Argument order is id, title, type; id and type are both ints, so swapping them compiles
     * silently.
     */
    public OptionDialogAdsReason(int id, String title, int type) {
        this.id = id;
        this.title = title;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
