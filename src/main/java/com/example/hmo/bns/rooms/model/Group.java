/*
 * Room as sent by the server, built only through from. Serializable lets it be stored in a Bundle.
 * getIdGroup and getAdminGroup return the same values as getId and getAdmin.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

import java.io.Serializable;

public class Group implements Serializable {
    private int id, admin, membersTotal, unreadMessages;
    private String title, photo;
    private GroupStatus groupStatus;

    public static Group from(JSONObject o) {
        Group g = new Group();
        // Missing numeric fields become 0.
        g.id = o.optInt("id");
        g.admin = o.optInt("admin");
        g.membersTotal = o.optInt("membersTotal");
        g.unreadMessages = o.optInt("unreadMessages");
        g.title = o.optString("title");
        // photo stays null when absent, while a missing title becomes an empty string.
        g.photo = o.optString("photo", null);
        // A missing status defaults to PUBLIC; an unknown name makes valueOf throw
        // IllegalArgumentException, and the whole parse fails.
        g.groupStatus = GroupStatus.valueOf(o.optString("status", "PUBLIC"));
        return g;
    }

    public int getId() {
        return id;
    }

    public int getIdGroup() {
        return getId();
    }

    public int getAdmin() {
        return admin;
    }

    public int getAdminGroup() {
        return getAdmin();
    }

    public int getMembersTotal() {
        return membersTotal;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public GroupStatus getGroupStatus() {
        return groupStatus;
    }
}
