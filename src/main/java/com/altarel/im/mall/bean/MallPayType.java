package com.altarel.im.mall.bean;

import java.util.List;

/**
 * The pay channels offered for an order ("BALANCE", "ALIPAY", "WXPAY"), and the user's balance now.
 */
public class MallPayType {
    /**
     * Compare codes by exact text such as "BALANCE"; the list holds the channels offered for this
     * order.
     */
    private List<String> payChannelList;
    private double balance;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public List<String> getPayChannelList() {
        return payChannelList;
    }

    public void setPayChannelList(List<String> payChannelList) {
        this.payChannelList = payChannelList;
    }
}
