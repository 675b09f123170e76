// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): records events and user properties locally.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> USER_PROPERTIES = new ConcurrentHashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(name);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) USER_PROPERTIES.remove(name); else USER_PROPERTIES.put(name, value);
    }

    /** Test hook: names of the logged events, in order (live list). */
    public static List<String> getLoggedEvents() {
        return EVENTS;
    }

    /** Test hook: the user properties set (live map). */
    public static Map<String, String> getUserProperties() {
        return USER_PROPERTIES;
    }
}
