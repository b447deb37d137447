/*
 * Sends a webpage link card to WeChat through the WeChat open SDK. The public methods only choose
 * the scene, and share builds and sends the request.
 */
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
 * Shares a link (or goods) to a WeChat chat or to the WeChat timeline through the WeChat SDK.
 */
public class ShareHelper {
    public static void shareToSession(Context context, String title, String description, String url) {
        share(context, title, description, url, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToTimeline(Context context, String title, String description, String url) {
        share(context, title, description, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /** Goods go to a chat as a link card: the name as its title, the price as its text. */
    public static void shareGoods(Context context, ApiConfig appConfig, String content, String name, String price, String imageUrl) {
        // The content string is used as the link's URL; appConfig and imageUrl are not used.
        shareToSession(context, name, price, content);
    }

    private static void share(Context context, String title, String description, String url, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), false);
        // Without WeChat installed, a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, R.string.tip_wechat_not_installed);
            return;
        }
        // The app id from resources is registered before sendReq on every share.
        api.registerApp(context.getString(R.string.wechat_app_id));
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based id that WeChat returns with its answer to this request.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession targets a chat, WXSceneTimeline the timeline.
        req.scene = scene;
        api.sendReq(req);
    }
}
