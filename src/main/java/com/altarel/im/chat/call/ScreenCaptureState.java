package com.altarel.im.chat.call;

import android.content.Intent;

/**
 * The screen share of the running call: who asks for the screen capture, and the grant it got.
 */
public class ScreenCaptureState {
    public interface CaptureRequester {
        void requestCapture();
    }

    /**
     * Static: one requester and one grant per process.
     */
    private static CaptureRequester captureRequester;
    private static Intent captureGrant;

    public static void setCaptureRequester(CaptureRequester requester) {
        captureRequester = requester;
    }

    public static void clearCaptureRequester() {
        // The grant goes with the requester, so it never outlives the call that asked for it.
        captureRequester = null;
        captureGrant = null;
    }

    public static void onCaptureGranted(Intent data) {
        captureGrant = data;
    }
}
