package com.altarel.im.chat.call;

/** Call types: 1 voice, 2 video, 7 screen share (single calls); 3 audio and 4 video meetings. */
public class CallTypeUtil {
    public static boolean isSingle(int type) {
        return type == 1 || type == 2 || type == 7;
    }

    /**
     * Covers voice calls (1) and audio meetings (3); every other type gives false.
     */
    public static boolean isAudio(int type) {
        return type == 1 || type == 3;
    }

    public static boolean isScreenShare(int type) {
        return type == 7;
    }
}
