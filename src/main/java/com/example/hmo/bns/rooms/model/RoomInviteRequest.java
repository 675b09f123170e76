/*
 * Carries the room id, the owner id, a private key and the recipient's public key. toJson writes
 * them as one JSON body under the fields "room", "owner", "key" and "to".
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraws the invite that ownerId sent to the friend with publicKey.
 */
public class RoomInviteRequest {
    private final int idGroup, ownerId;
    private final String privateKey, publicKey;

    public RoomInviteRequest(int idGroup, int ownerId, String privateKey, String publicKey) {
        this.idGroup = idGroup;
        this.ownerId = ownerId;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("room", idGroup).put("owner", ownerId)
                .put("key", privateKey).put("to", publicKey);
    }
}
