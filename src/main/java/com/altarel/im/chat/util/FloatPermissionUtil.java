package com.altarel.im.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system screen that lets the app draw over other apps. */
public class FloatPermissionUtil {
    public static void requestPermission(Activity activity, int requestCode) {
        // The "package:" URI opens the setting for this app alone, not the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The user's answer comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
