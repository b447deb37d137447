package com.altarel.im.mall.bean;

/**
 * An order ready to pay: the pay order id and the order id the server gave at check-out.
 */
public class OrderForPay {
    /**
     * Differs from orderId, which is the order from check-out; keep the two apart.
     */
    private String payOrderId;
    private String orderId;

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
