package com.altarel.im.chat.util;

import de.greenrobot.event.EventBus;

/**
 * Signs a screen up for the app's EventBus events.
 */
public class ActivityHelper {
    public static void register(Object subscriber) {
        // EventBus throws when a subscriber registers twice, so the check lets callers call this
        // on every start.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }
}
