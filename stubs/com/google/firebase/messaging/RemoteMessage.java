// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data-only message built from a map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Data messages only: always null. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
