package com.altarel.im.chat.call;

/** The call in progress on this device, if any. */
public class CallState {
    public static boolean inCall;
    /** The peer of a single call, or the room/caller of a meeting. */
    public static String peerUserId;
    /** The invite's send time (seconds). */
    public static long startTime;

    /**
     * Call this when every call ends; otherwise inCall stays true for the next invite.
     */
    public static void reset() {
        inCall = false;
        peerUserId = null;
        startTime = 0;
    }
}
