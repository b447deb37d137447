package com.altarel.im.chat.util;

import com.altarel.im.MyApplication;
import com.altarel.im.chat.ui.base.ApiConfig;

/**
 * Builds the links and card contents the mall shares, and small helpers of the lists.
 */
public class MessageUtils {
    private static String shareUrl() {
        // The base link is read from the server config on each call, so a config change applies to
        // the next share.
        return ApiConfig.getInstance(MyApplication.getInstance()).getConfig().shareUrl;
    }

    /** The link of a shop share: the shop and the share token the server gave for it. */
    public static String buildShopShareUrl(String shopId, String token) {
        // The ids and the token are put in unencoded, so they must not contain '&', '=' or '#'.
        return shareUrl() + "/shop?shopId=" + shopId + "&token=" + token;
    }

    /** The content of a goods share card: the goods and the transfer it is passed on under. */
    public static String buildTransferContent(String goodsId, String transferId) {
        return shareUrl() + "/goods?goodsId=" + goodsId + "&transferId=" + transferId;
    }

    public static int getMax(int[] values) {
        // An empty array gives Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }
}
