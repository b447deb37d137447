package com.altarel.im.chat.broadcast;

import android.content.Context;
import android.content.Intent;

/** Tells the app's own screens that the stored messages changed. */
public class LocalBroadcastHelper {
    public static final String ACTION_UPDATE = "com.altarel.im.action.msg_update";

    public static void broadcastUpdate(Context context) {
        // A package-scoped broadcast, so only this app's receivers get it.
        context.sendBroadcast(new Intent(ACTION_UPDATE).setPackage(context.getPackageName()));
    }
}
