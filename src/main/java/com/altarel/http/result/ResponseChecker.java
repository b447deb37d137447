/*
 * Static checks on an ApiResponse: checkSuccess also tells the user about a failure, while
 * checkError only compares codes.
 */
package com.altarel.http.result;

import android.content.Context;
import android.text.TextUtils;

import com.altarel.im.chat.util.ToastUtil;

/**
 * Tells a successful reply (resultCode 1) from a failed one, and shows the failure to the user.
 */
public class ResponseChecker {
    public static final int SUCCESS = 1;

    /**
     * A null reply or any code but 1 gives false after one toast: the server's resultMsg if it is
     * non-empty, else the generic error; for example, code 0 with an empty message shows
     * showError.
     */
    public static boolean checkSuccess(Context context, ApiResponse<?> response) {
        if (response != null && response.getResultCode() == SUCCESS) {
            return true;
        }
        if (response != null && !TextUtils.isEmpty(response.getResultMsg())) {
            ToastUtil.showToast(context, response.getResultMsg());
        } else {
            ToastUtil.showError(context);
        }
        return false;
    }

    /**
     * No toast here; a null reply gives false, so a caller can test for one specific failure code.
     */
    public static boolean checkError(ApiResponse<?> response, int code) {
        return response != null && response.getResultCode() == code;
    }
}
