/*
 * Resolves the theme colour from resources and builds a checked/selected tint from it. getInstance
 * makes a new instance on every call, and each instance holds only the application context.
 */
package com.altarel.im.chat.util;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.altarel.im.R;

/**
 * The app's theme colour and the tints made from it.
 */
public class ThemeManager {
    private final Context context;

    private ThemeManager(Context context) {
        // The application context is kept so that an instance never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static ThemeManager getInstance(Context context) {
        return new ThemeManager(context);
    }

    public int getThemeColor() {
        return ContextCompat.getColor(context, R.color.theme_color);
    }

    /** Theme colour when checked or selected, grey otherwise. */
    public ColorStateList getTintList() {
        // States match in order: checked first, then selected, and the empty set catches every
        // other state as grey.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, {}},
                new int[]{getThemeColor(), getThemeColor(), ContextCompat.getColor(context, R.color.unchecked_grey)});
    }
}
