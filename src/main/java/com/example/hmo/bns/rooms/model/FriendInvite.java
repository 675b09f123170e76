package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invite to send: the sender is known by their private key, the friend by their public key.
 */
public class FriendInvite {
    private final int idGroup;
    private final String privateKey, publicKey;

    public FriendInvite(int idGroup, String privateKey, String publicKey) {
        this.idGroup = idGroup;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("room", idGroup).put("key", privateKey).put("to", publicKey);
    }
}
