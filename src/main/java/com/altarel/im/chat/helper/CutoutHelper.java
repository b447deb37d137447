package com.altarel.im.chat.helper;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/** Lets a full-screen call screen draw under a display cutout, keeping its top bar below it. */
public class CutoutHelper {
    public static void setupCutout(Window window) {
        // The cutout mode exists only from API 28. Older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /** Gives the holder view the height of the cutout (none without one). */
    public static void initCutoutHolder(Window window, View holder) {
        holder.setOnApplyWindowInsetsListener((v, insets) -> {
            // Below API 28, or with no cutout, the height is 0. getSafeInsetTop only counts the
            // cutout at the top.
            int top = Build.VERSION.SDK_INT >= 28 && insets.getDisplayCutout() != null
                    ? insets.getDisplayCutout().getSafeInsetTop() : 0;
            // The holder must already have LayoutParams, so it has to be inside a parent by the
            // time insets arrive.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = top;
            v.setLayoutParams(params);
            // The insets are returned unconsumed so the other views still receive them.
            return insets;
        });
    }
}
