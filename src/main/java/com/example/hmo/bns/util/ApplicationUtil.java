/*
 * Wraps Android system services (notifications, activity manager, vibrator) in static calls that
 * each take a Context and keep no state of their own.
 */
package com.example.hmo.bns.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

public class ApplicationUtil {

    /** Room notifications use the room id as notification id. */
    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /** True when an activity of that class name is the base or top of one of this app's tasks. */
    public static boolean isActivityInBackStack(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's own tasks, so another app's class of the same name
        // cannot match; only each task's bottom and top activities are checked, not those in
        // between.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (is(info.baseActivity, className) || is(info.topActivity, className)) return true;
        }
        return false;
    }

    private static boolean is(ComponentName c, String className) {
        // A null component counts as no match instead of throwing.
        return c != null && c.getClassName().equals(className);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is read as the app not being in the foreground.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only a process at foreground importance whose name equals the package name counts,
            // so a separately named process of the app does not.
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.processName.equals(context.getPackageName())) return true;
        }
        return false;
    }

    public static void vibrate(Context context) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A 200 ms one-shot at the device's default strength; any exception, such as a missing
            // vibrator service giving null, is swallowed.
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Exception ignored) {
        }
    }
}
