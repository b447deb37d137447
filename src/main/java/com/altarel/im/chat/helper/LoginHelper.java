package com.altarel.im.chat.helper;

import android.content.Context;

import com.altarel.im.chat.ui.base.ApiConfig;

/**
 * Tells whether the app holds a usable session.
 */
public class LoginHelper {
    /** No user stored: the user must sign in. */
    public static final int STATE_NO_USER = 1;
    /** Signed in: user, token and config stored. */
    public static final int STATE_SIGNED_IN = 2;

    public static int checkLoginState(Context context, ApiConfig appConfig) {
        // Only the stored session decides. No request is made and there is no third state.
        return appConfig.isSignedIn() ? STATE_SIGNED_IN : STATE_NO_USER;
    }
}
