/*
 * Tints a view's background with the current theme colour through ViewCompat, using one colour for
 * every state of the view.
 */
package com.altarel.im.chat.ui.tool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.altarel.im.chat.util.ThemeManager;

/**
 * Gives a button the theme colour.
 */
public class ButtonStyler {
    public static void apply(Context context, View button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ThemeManager.getInstance(context).getThemeColor()));
    }
}
