package com.altarel.im.chat.helper;

import android.app.Activity;
import android.content.Context;

import com.altarel.im.chat.view.LoadingDialog;
import com.altarel.im.chat.view.VerifyDialog;

/**
 * Shows the one loading dialog at a time.
 */
public class LoadingHelper {
    /**
     * Static, so there is one dialog across all screens. It holds its context until it is
     * dismissed.
     */
    private static LoadingDialog dialog;

    public static void showLoading(Context context) {
        // Any open dialog is closed first, so at most one shows and none is left open with no
        // reference to it.
        dismissLoading();
        try {
            dialog = new LoadingDialog(context);
            dialog.showDialog();
        } catch (RuntimeException e) {
            // The window is gone (the screen is closing): no dialog then.
            dialog = null;
        }
    }

    /** Asks for a text for the user nickName (the name is not shown; type is unused). */
    public static void showVerifyDialog(Activity activity, String title, String nickName, String hint, String text, int type,
                                        VerifyDialog.VerifyListener listener) {
        VerifyDialog dialog = new VerifyDialog(activity);
        dialog.setVerifyClickListener(title, hint, text, listener);
        dialog.show();
    }

    public static void dismissLoading() {
        if (dialog != null) {
            try {
                dialog.dismissDialog();
            } catch (RuntimeException ignored) {
                // Its window is gone already.
            }
            // The field is cleared even when the dismiss threw, so the next call starts fresh.
            dialog = null;
        }
    }
}
