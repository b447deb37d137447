/*
 * Reads and writes one private SharedPreferences file named app_prefs through static helpers. Each
 * helper looks the file up again from the context it is given.
 */
package com.altarel.im.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public class PreferenceUtil {
    private static final String NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key) {
        // An absent key reads as 0, so a stored 0 cannot be told apart from no value.
        return prefs(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        // An absent key reads as null.
        return prefs(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk asynchronously, but later reads see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
