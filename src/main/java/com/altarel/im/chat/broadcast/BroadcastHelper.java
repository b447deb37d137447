/*
 * Sends the contacts-changed broadcast and gives receivers a filter for its single action.
 */
package com.altarel.im.chat.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The app-wide "contacts changed, redraw" broadcast.
 */
public class BroadcastHelper {
    private static final String ACTION_UPDATE_UI = "com.altarel.im.action.cardcast.update_ui";

    public static void broadcastUpdateUi(Context context) {
        // setPackage limits delivery to this app's own receivers, so other apps never get the
        // broadcast.
        context.sendBroadcast(new Intent(ACTION_UPDATE_UI).setPackage(context.getPackageName()));
    }

    public static IntentFilter getUpdateUiFilter() {
        return new IntentFilter(ACTION_UPDATE_UI);
    }
}
