package com.altarel.im.chat.util;

/**
 * Lets a click through only when the last one is at least half a second ago.
 */
public class ClickThrottle {
    private static final long MIN_INTERVAL = 500;
    /**
     * One stamp is shared across the whole app: a click on any screen blocks clicks everywhere for
     * 500 ms.
     */
    private static long lastClickTime;

    public static synchronized boolean canClick() {
        long now = System.currentTimeMillis();
        // A click 499 ms later is refused and does not move the stamp; one 500 ms later passes.
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
