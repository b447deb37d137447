package com.altarel.im.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the wallet records show them.
 */
public class DateFormatter {
    public static String formatDate(long millis) {
        // A new format is made on each call, because SimpleDateFormat is not thread-safe. The
        // pattern shows no year.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
