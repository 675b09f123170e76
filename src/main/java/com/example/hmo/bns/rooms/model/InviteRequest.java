/*
 * Holds an invite to a room as read from the server. from copies id, request time, sender, room
 * and status out of one JSON object, and the getters return them unchanged.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;

import org.json.JSONObject;

/**
 * An invite to a room, from userSender.
 */
public class InviteRequest {
    private int id;
    private long timeReq;
    private User userSender;
    private Group group;
    private RoomInviteStatus status;

    public static InviteRequest from(JSONObject o) {
        InviteRequest r = new InviteRequest();
        r.id = o.optInt("id");
        r.timeReq = o.optLong("timeReq");
        r.userSender = RoomClient.user(o.optJSONObject("userSender"));
        JSONObject g = o.optJSONObject("group");
        // A missing "group" object leaves group null, so callers of getGroup must allow null.
        r.group = g == null ? null : Group.from(g);
        // An absent status reads as PENDING, but a string that names no RoomInviteStatus constant
        // makes valueOf throw IllegalArgumentException.
        r.status = RoomInviteStatus.valueOf(o.optString("status", "PENDING"));
        return r;
    }

    public int getId() {
        return id;
    }

    public long getTimeReq() {
        return timeReq;
    }

    public User getUserSender() {
        return userSender;
    }

    public Group getGroup() {
        return group;
    }

    public RoomInviteStatus getStatus() {
        return status;
    }
}
