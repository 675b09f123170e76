package com.example.hmo.bns.models;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.example.hmo.bns.tools.NotificationWorker;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Rules for pushes: no repeated news, per-type settings, quiet hours, items the user muted. */
public class NotificationsManager {
    /** Quiet hours run from SLEEP_START to SLEEP_END (exclusive) when Setting.SLEEP_MODE is on. */
    public static final int SLEEP_START = 23, SLEEP_END = 7;
    private static final int KEEP = 100;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("bns_notifications", Context.MODE_PRIVATE);
    }

    private static List<String> received(Context context) {
        String s = prefs(context).getString("received", "");
        return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    /** A news push is shown once per news id, and only while its type's setting is on. */
    public static boolean canGetThisNotification(Context context, Map<String, String> data) {
        String id = data.get("newsid");
        if (id == null || received(context).contains(id)) return false;
        try {
            return Setting.checkSetting(Integer.parseInt(data.get("type")), context, true);
        } catch (Exception e) {
            return true;
        }
    }

    /** Remembers the push's news id (the last 100 are kept). */
    public static void saveNewNotification(Context context, Map<String, String> data) {
        String id = data.get("newsid");
        if (id == null) return;
        List<String> ids = received(context);
        ids.remove(id);
        ids.add(id);
        while (ids.size() > KEEP) ids.remove(0);
        prefs(context).edit().putString("received", String.join(",", ids)).apply();
    }

    /** False during quiet hours, when notifications go out silent. */
    public static boolean isTimeOkayHours(Context context) {
        if (!Setting.checkSetting(Setting.SLEEP_MODE, context, false)) return true;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= SLEEP_END && hour < SLEEP_START;
    }

    /** Whether the user muted the notifications of item id of this kind ("news", "comment", "postcomment"). */
    public static boolean isMuted(Context context, String kind, int id) {
        return prefs(context).getStringSet("muted_" + kind, new HashSet<>()).contains(String.valueOf(id));
    }

    /** Runs NotificationWorker (local news notifications) every hour from now on; an existing schedule is kept. */
    public static void scheduleNewsWorker(Context context) {
        try {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("news_notif_worker", ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(NotificationWorker.class, 1, TimeUnit.HOURS).build());
        } catch (Exception ignored) {
        }
    }

    /** Reports to Firebase whether this user can get notifications (system permission and setting 6). */
    public static void updateFirebaseForNotification(Context context) {
        boolean on = NotificationManagerCompat.from(context).areNotificationsEnabled()
                && !Setting.checkSetting(6, context, false);
        Tools.firebaseUserProperty(context, "notifications", on ? "on" : "off");
    }
}
