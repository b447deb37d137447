/*
 * Keeps the device lock state in a private preferences file. The lock is enabled exactly when the
 * password key is present, and a separate boolean holds the lock-free switch.
 */
package com.altarel.im.chat.ui.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.altarel.im.MyApplication;

/**
 * The device lock: a local password that guards the app on this device, and the "lock free" switch.
 */
public class DeviceLockHelper {
    private static final String KEY_PASSWORD = "device_lock_password";
    private static final String KEY_FREE = "device_lock_free";

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("device_lock", Context.MODE_PRIVATE);
    }

    public static boolean isDeviceLockEnabled() {
        // Presence of the key alone decides this; clearDeviceLock removes the key to turn the lock
        // off.
        return prefs().contains(KEY_PASSWORD);
    }

    public static boolean checkPassword(String password) {
        // A null argument throws; with no stored password the stored value is null and the result
        // is false.
        return password.equals(prefs().getString(KEY_PASSWORD, null));
    }

    public static void setPassword(String password) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs().edit().putString(KEY_PASSWORD, password).apply();
    }

    public static void clearDeviceLock() {
        prefs().edit().remove(KEY_PASSWORD).apply();
    }

    public static boolean isDeviceLockFree() {
        return prefs().getBoolean(KEY_FREE, false);
    }

    public static void setDeviceLockFree(boolean free) {
        prefs().edit().putBoolean(KEY_FREE, free).apply();
    }
}
