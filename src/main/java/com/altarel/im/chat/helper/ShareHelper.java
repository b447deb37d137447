package com.altarel.im.chat.helper;

import android.content.Context;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares goods to a WeChat chat as a link card, through the WeChat SDK.
 */
public class ShareHelper {
    /** The app's WeChat app id: none is registered for this build. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static void shareGoods(Context context, ApiConfig appConfig, String content, String name, String price, String imageUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, R.string.tip_wechat_not_installed);
            return;
        }
        api.registerApp(WECHAT_APP_ID);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = content;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = name;
        message.description = price;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "goods" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
