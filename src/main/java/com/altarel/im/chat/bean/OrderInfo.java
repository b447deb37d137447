package com.altarel.im.chat.bean;

/**
 * An outside order to pay by quick pay: what it is, how much, and whether it is paid.
 */
public class OrderInfo {
    private String desc;
    private double money;
    private String payeeName;
    /**
     * 0 when the reply has no status, so such an order is not paid. Only 1 means paid.
     */
    private int status;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    /** 1 once paid. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
