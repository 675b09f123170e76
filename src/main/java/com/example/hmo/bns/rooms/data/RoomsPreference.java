package com.example.hmo.bns.rooms.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Room values kept in SharedPreferences: the room whose chat was opened last.
 */
public class RoomsPreference {

    private static RoomsPreference instance;
    private final SharedPreferences prefs;
    private final Context app;

    private RoomsPreference(Context context) {
        prefs = context.getSharedPreferences("bns_rooms", Context.MODE_PRIVATE);
        app = context;
    }

    public static synchronized RoomsPreference getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new RoomsPreference(app);
        return instance;
    }

    /** The application of the last getInstance, for the rooms calls made without a context. */
    static synchronized Context app() {
        return instance == null ? null : instance.app;
    }

    public void saveLastVisitedRoom(int roomId) {
        prefs.edit().putInt("last_visited_room", roomId).apply();
    }

    /** The last opened room id, or -1. */
    public int getLastVisitedRoom() {
        return prefs.getInt("last_visited_room", -1);
    }
}
