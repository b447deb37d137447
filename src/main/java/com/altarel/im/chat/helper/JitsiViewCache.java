package com.altarel.im.chat.helper;

import org.jitsi.meet.sdk.JitsiMeetView;

/**
 * A conference view joined ahead of its call screen, handed to the screen when it opens. This
 * app joins no view ahead, so there is none to take and the screen makes its own.
 */
public class JitsiViewCache {
    public interface OnReady {
        void onReady();
    }

    public static JitsiMeetView takeView(int callType, boolean answered, OnReady onReady) {
        // Always returns null and never calls onReady, so the caller always builds its own view.
        return null;
    }
}
