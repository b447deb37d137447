/*
 * Holds one menu entry: an icon drawable resource, a title string resource and the Runnable to run
 * when chosen.
 */
package com.altarel.im.chat.view;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

class MenuItem {
    @DrawableRes
    int iconRes;
    @StringRes
    int titleRes;
    Runnable action;

    public MenuItem(int iconRes, int titleRes, Runnable action) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.action = action;
    }
}
