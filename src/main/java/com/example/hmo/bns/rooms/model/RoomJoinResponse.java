package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

/**
 * The server's answer to a join request: the id of the stored request.
 */
public class RoomJoinResponse {
    private int idReq;

    public static RoomJoinResponse from(JSONObject o) {
        RoomJoinResponse r = new RoomJoinResponse();
        r.idReq = o.optInt("idReq");
        return r;
    }
}
