/*
 * Turns millisecond values into short display strings. formatTime2 gives a clock-style duration,
 * and formatFeedTime gives a relative or dated label measured against the current clock.
 */
package com.aldano.library.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Durations as "mm:ss" / "H:mm:ss", and comment times as feed labels.
 */
public class TimeUtil {

    public static String formatTime2(long millis) {
        // Leftover milliseconds are dropped. 3,725,000 ms is 1 h 2 m 5 s, giving "1:02:05"; 65,000
        // ms gives "01:05".
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd HH:mm this year, else yyyy-MM-dd. */
    public static CharSequence formatFeedTime(Context context, long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A time in the future gives a negative difference, so it also lands here.
        if (diff < 60000L) {
            return "刚刚";
        }
        if (diff < 3600000L) {
            return diff / 60000L + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        // This is only reached at one hour or more, so a time earlier today shows whole hours: at
        // 10:00, a time of 07:30 gives 2.
        if (millis >= startOfToday) {
            return diff / 3600000L + "小时前";
        }
        if (millis >= startOfToday - 86400000L) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // today still holds the current date, so this compares against the current year.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
