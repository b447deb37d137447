package com.altarel.im;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the app-wide Context to code that has none of its own.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so the getters return null before that.
     */
    private static MyApplication instance;

    /** The build flavour; "Empty" hides the speaker option. */
    public static String flavor = "";
    /** True while one of the app's screens is in the foreground. */
    public static boolean isAppForeground;
    /** Whether an unsupported message type shows a tip. */
    public static boolean showUnsupportedTip = true;

    /**
     * All three getters return the same Application object.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set on every process start, before any screen can call the getters.
        instance = this;
    }
}
