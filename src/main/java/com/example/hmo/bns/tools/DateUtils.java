package com.example.hmo.bns.tools;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Calendar fields used by the notification worker's usage history.
 */
public class DateUtils {

    public static int getDayOfWeek(Calendar cal) {
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static int getHour(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /** Whole days from start to end. */
    public static long daysBetween(Calendar start, Calendar end) {
        return TimeUnit.MILLISECONDS.toDays(end.getTimeInMillis() - start.getTimeInMillis());
    }
}
