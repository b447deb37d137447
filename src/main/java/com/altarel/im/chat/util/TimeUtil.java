package com.altarel.im.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** Now, in epoch seconds (the unit of the messages' timeSend). */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
