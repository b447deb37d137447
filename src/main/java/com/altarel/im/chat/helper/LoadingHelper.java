package com.altarel.im.chat.helper;

import android.content.Context;

import com.altarel.im.chat.view.LoadingDialog;

/**
 * Shows the one loading dialog at a time.
 */
public class LoadingHelper {
    private static LoadingDialog dialog;

    public static void showLoading(Context context) {
        dismissLoading();
        try {
            dialog = new LoadingDialog(context);
            dialog.showDialog();
        } catch (RuntimeException e) {
            // The window is gone (the screen is closing): no dialog then.
            dialog = null;
        }
    }

    public static void dismissLoading() {
        if (dialog != null) {
            try {
                dialog.dismissDialog();
            } catch (RuntimeException ignored) {
                // Its window is gone already.
            }
            dialog = null;
        }
    }
}
