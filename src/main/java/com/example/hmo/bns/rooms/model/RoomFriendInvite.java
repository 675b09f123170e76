package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;

import org.json.JSONObject;

/**
 * A friend of the current user, and whether an invite to the room is already sent to them.
 */
public class RoomFriendInvite {
    private User user;
    private boolean sent;
    private int ownerId;

    public static RoomFriendInvite from(JSONObject o) {
        RoomFriendInvite f = new RoomFriendInvite();
        f.user = RoomClient.user(o.optJSONObject("user"));
        f.sent = o.optBoolean("sent");
        f.ownerId = o.optInt("ownerId");
        return f;
    }

    public User getUser() {
        return user;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public int getOwnerId() {
        return ownerId;
    }
}
