/*
 * Finishes the Activity it was registered for when the logout broadcast arrives. register creates
 * a receiver bound to that Activity and registers it on the Activity's own context, choosing the
 * register overload by platform level.
 */
package com.altarel.im.chat.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Closes a call screen when the user signs out (broadcast {@link #ACTION}). */
public class JitsiLogoutReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.altarel.im.action.logout";
    private final Activity activity;

    /**
     * The constructor is private, so a receiver exists only through register, always tied to the
     * Activity that registered it.
     */
    private JitsiLogoutReceiver(Activity activity) {
        this.activity = activity;
    }

    public static void register(Activity activity) {
        IntentFilter filter = new IntentFilter(ACTION);
        // The flags overload exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(new JitsiLogoutReceiver(activity), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(new JitsiLogoutReceiver(activity), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
