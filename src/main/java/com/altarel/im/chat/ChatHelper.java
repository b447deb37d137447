/*
 * Writes every report to the Android log under the tag ChatHelper; the methods differ only in
 * message and level.
 */
package com.altarel.im.chat;

import android.util.Log;

/**
 * Logs what goes wrong in the chat and elsewhere.
 */
public class ChatHelper {
    private static final String TAG = "ChatHelper";

    public static void reportError(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void logError(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    /**
     * The no-argument methods log a new Throwable so that the entry carries the caller's stack
     * trace.
     */
    public static void logError() {
        Log.e(TAG, "error", new Throwable());
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void handleException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void unreachable() {
        // Logged at the wtf level; the two methods below use the warning level instead.
        Log.wtf(TAG, "unreachable code reached", new Throwable());
    }

    public static void onUnexpectedCallType() {
        Log.w(TAG, "unexpected call type", new Throwable());
    }

    public static void logMissingUrl() {
        Log.w(TAG, "missing url", new Throwable());
    }
}
