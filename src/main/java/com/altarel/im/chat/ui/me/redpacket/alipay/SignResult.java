package com.altarel.im.chat.ui.me.redpacket.alipay;

/**
 * The signed Alipay order string the server prepares.
 */
public class SignResult {
    /**
     * Read and written only as a whole; no part of the order is parsed here.
     */
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
