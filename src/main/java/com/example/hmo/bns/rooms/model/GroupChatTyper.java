/*
 * One room member who is typing now; the user comes from the "user" object through RoomClient.user
 * and is null when absent.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;

import org.json.JSONObject;

/**
 * A room member typing right now.
 */
public class GroupChatTyper {
    private User user;

    public static GroupChatTyper from(JSONObject o) {
        GroupChatTyper t = new GroupChatTyper();
        t.user = RoomClient.user(o.optJSONObject("user"));
        return t;
    }

    public User getUser() {
        return user;
    }
}
