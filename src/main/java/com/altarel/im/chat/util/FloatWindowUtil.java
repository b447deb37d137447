package com.altarel.im.chat.util;

import android.content.Context;
import android.provider.Settings;

/** Whether the app may draw over other apps (the floating call window). */
public class FloatWindowUtil {
    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays exists only from API 23.
        return Settings.canDrawOverlays(context);
    }
}
