package com.altarel.im.mall.bean;

import java.util.List;

/**
 * The pay channels offered for an order ("BALANCE", "ALIPAY", "WXPAY").
 */
public class MallPayType {
    private List<String> payChannelList;

    public List<String> getPayChannelList() {
        return payChannelList;
    }

    public void setPayChannelList(List<String> payChannelList) {
        this.payChannelList = payChannelList;
    }
}
