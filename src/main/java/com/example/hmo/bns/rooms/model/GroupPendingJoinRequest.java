/*
 * Pairs a join request read from the server with the user who made it. from builds both parts from
 * the nested "user" and "request" objects of one JSON object, and the getters return them
 * unchanged.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;

import org.json.JSONObject;

/**
 * A pending join request and the user who made it.
 */
public class GroupPendingJoinRequest {
    private User user;
    private RoomJoinRequest request;

    public static GroupPendingJoinRequest from(JSONObject o) {
        GroupPendingJoinRequest p = new GroupPendingJoinRequest();
        p.user = RoomClient.user(o.optJSONObject("user"));
        p.request = RoomJoinRequest.from(o.optJSONObject("request"));
        return p;
    }

    public User getUser() {
        return user;
    }

    public RoomJoinRequest getRequest() {
        return request;
    }
}
