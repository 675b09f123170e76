package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to join a room. The new one carries the requester's private key and the room admin;
 * those read back from the server carry their id and time.
 */
public class RoomJoinRequest {
    private int idReq, idGroup, idAdmin, type;
    private long timeReq;
    private String privateKey;

    public RoomJoinRequest(int idGroup, int idAdmin, String privateKey, int type) {
        this.idGroup = idGroup;
        this.idAdmin = idAdmin;
        this.privateKey = privateKey;
        this.type = type;
    }

    public static RoomJoinRequest from(JSONObject o) {
        RoomJoinRequest r = new RoomJoinRequest(o.optInt("idGroup"), o.optInt("idAdmin"), null, o.optInt("type"));
        r.idReq = o.optInt("idReq");
        r.timeReq = o.optLong("timeReq");
        return r;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("room", idGroup).put("admin", idAdmin)
                .put("key", privateKey).put("type", type);
    }

    public int getIdReq() {
        return idReq;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public long getTimeReq() {
        return timeReq;
    }
}
