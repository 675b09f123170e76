// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core): records event names locally.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final AppEventsLogger INSTANCE = new AppEventsLogger();
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static AppEventsLogger newLogger(Context context) {
        return INSTANCE;
    }

    public void logEvent(String eventName) {
        EVENTS.add(eventName);
    }

    /** Test hook: names of the logged events, in order (live list). */
    public static List<String> getLoggedEvents() {
        return EVENTS;
    }
}
