package com.altarel.im.chat.util;

import java.util.Locale;

/**
 * Money amounts with two decimals.
 */
public class MoneyFormatter {
    public static String format(double money) {
        return String.format(Locale.US, "%.2f", money);
    }
}
