package com.altarel.im.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** Now, in epoch seconds (the unit of the messages' timeSend). */
    public static long now() {
        // In seconds, not milliseconds: compare it with timeSend, never with
        // System.currentTimeMillis().
        return System.currentTimeMillis() / 1000;
    }

    /** A span of time as "1d 02:03:04" (days only when there are some). */
    public static String formatDuration(int millis) {
        // A negative span becomes 0, and an int in milliseconds covers at most about 24 days.
        long s = Math.max(0, millis / 1000);
        // Hours are taken modulo 24 because whole days are written separately: 93784000 ms gives
        // "1d 02:03:04".
        String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        return s >= 86400 ? s / 86400 + "d " + time : time;
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
