/*
 * Holds one order's details as plain mutable fields, each with a getter and setter. No method
 * checks or converts a value, so nulls and any int pass through unchanged.
 */
package com.altarel.im.mall.bean;

public class OrderDetail {
    private String orderId;
    private String orderNo;
    /**
     * Kept as the raw string it was given; nothing here parses or formats it as a date.
     */
    private String createTime;
    private String goodsName;
    private String goodsImage;
    private String receiverName;
    private String receiverAddress;
    /**
     * Plain int with no validation; it reads 0 until setStatus is called.
     */
    private int status ;
    /**
     * No range check, so zero or a negative count is stored as given.
     */
    private int quantity;
    /**
     * Stored as an int and 0 until set; this class does no price formatting.
     */
    private int  totalPrice ;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }
}
