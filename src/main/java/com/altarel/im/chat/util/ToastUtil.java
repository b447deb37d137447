/*
 * Shows short toasts from a string resource or from plain text; the two error helpers show fixed
 * messages.
 */
package com.altarel.im.chat.util;

import android.content.Context;
import android.widget.Toast;

import com.altarel.im.R;

/**
 * Short toasts.
 */
public class ToastUtil {
    public static void show(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        // The application context is used so that a toast shown while a screen closes does not
        // hold on to that screen.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Context context) {
        show(context, R.string.net_exception);
    }

    public static void showError(Context context) {
        show(context, R.string.data_exception);
    }
}
