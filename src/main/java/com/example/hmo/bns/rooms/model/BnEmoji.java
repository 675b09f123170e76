/*
 * Rooms emoji item reduced to the URL read from its JSON; a missing url becomes an empty string.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

public class BnEmoji {
    private String url;

    public static BnEmoji from(JSONObject o) {
        BnEmoji e = new BnEmoji();
        e.url = o.optString("url");
        return e;
    }

    public String getUrl() {
        return url;
    }
}
