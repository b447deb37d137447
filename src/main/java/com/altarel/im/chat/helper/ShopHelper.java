package com.altarel.im.chat.helper;

import android.content.Context;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.view.SelectionFrame;

/**
 * The shop application's "already pending" answer (result code 222103): closes the waiting
 * dialog and asks whether to replace the pending application; confirming sends it again.
 */
public class ShopHelper {

    public static void dismissPending(Context context) {
        // Closes only the shared loading dialog. context is not needed for that.
        LoadingHelper.dismissLoading();
    }

    public static void showConfirm(Context context, ApiConfig appConfig, Runnable retry) {
        SelectionFrame frame = new SelectionFrame(context);
        // The prompt text includes the signed-in user's nickname.
        frame.setContent(null, context.getString(R.string.mall_tip_shop_apply_pending, appConfig.getSelf().getNickName()),
                new SelectionFrame.SelectionListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // retry runs on the confirm click. Each confirm sends the application
                        // once.
                        retry.run();
                    }
                });
        frame.show();
    }
}
