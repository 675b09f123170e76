package com.example.hmo.bns.models;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * An on/off user setting, stored by id. Ids in use: 3 news images, 6 all notifications off,
 * 14 sound, 15 big picture, 30 vibration, 77 clear cache at start, 999 show users' posts,
 * a notification type (100, 201, 301 ...) for that kind, and the two below.
 */
public class Setting {
    public static final int NIGHT_MODE = 2;
    /** Quiet hours (see NotificationsManager.isTimeOkayHours). */
    public static final int SLEEP_MODE = 7;

    private int id;
    private int icon;
    private String title = "";
    private String description = "";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("bns_settings", Context.MODE_PRIVATE);
    }

    /** The stored state of setting id, or def when the user never changed it. */
    public static boolean checkSetting(int id, Context context, boolean def) {
        return prefs(context).getBoolean("setting_" + id, def);
    }

    public void updateActive(boolean active, Context context) {
        prefs(context).edit().putBoolean("setting_" + id, active).apply();
    }

    /** Applies the night-mode setting to the app's theme. */
    public static void nightModeManager(Context context) {
        boolean night = checkSetting(NIGHT_MODE, context, false);
        // Only a change is applied, since setting a mode recreates the open activities.
        if (night != (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)) {
            AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
