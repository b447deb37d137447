package com.altarel.im.chat.ui.share;

/**
 * What an outside request (a quick-pay link) left for after the sign-in.
 */
public class ShareState {
    /** A quick-pay link opened the app. */
    public static boolean quickPayLaunched;
    /** The last quick-pay link. */
    public static String pendingUrl;
}
