package com.altarel.im.chat.ui.base;

import com.altarel.im.MyApplication;

/**
 * Told when a tab page becomes visible: the app is then in the foreground.
 */
public class PageVisibility {
    /**
     * Sets the same global flag that BaseActivity sets in onResume.
     */
    public static void onShown() {
        MyApplication.isAppForeground = true;
    }
}
