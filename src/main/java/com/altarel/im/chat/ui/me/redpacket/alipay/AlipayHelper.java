package com.altarel.im.chat.ui.me.redpacket.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays a signed order through Alipay, off the main thread, and tells the outcome on it
 * (resultStatus 9000 is paid).
 */
public class AlipayHelper {

    public static void mallCallAlipay(Activity activity, String orderInfo, Runnable onSuccess, Runnable onFail) {
        Handler main = new Handler(Looper.getMainLooper());
        // payV2 blocks until the payment ends, so it runs on its own thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // Any other status, or none at all, counts as a failure; both outcomes run on the main
            // thread.
            main.post("9000".equals(result.get("resultStatus")) ? onSuccess : onFail);
        }).start();
    }
}
