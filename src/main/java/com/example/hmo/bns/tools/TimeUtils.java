package com.example.hmo.bns.tools;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * "How long ago" texts for times given in seconds since the epoch (millisecond values are accepted too).
 */
public class TimeUtils {

    private static long toMillis(long time) {
        return time > 100000000000L ? time : time * 1000;
    }

    /** abbreviated: short unit names ("5 min. ago" rather than "5 minutes ago"). */
    public static String ago(long time, Context context, boolean abbreviated) {
        long now = System.currentTimeMillis();
        long t = Math.min(toMillis(time), now);
        return DateUtils.getRelativeTimeSpanString(t, now, DateUtils.MINUTE_IN_MILLIS,
                abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }

    public static long agoInSeconds(long time, Context context) {
        return (System.currentTimeMillis() - toMillis(time)) / 1000;
    }
}
