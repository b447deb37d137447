/*
 * Holds the order summary shown before payment. The total arrives as text, the address is a full
 * Address with its own field mapping, and products holds one OrderListItem per shop, each with
 * that shop's freight and goods. Nested objects stay null when the server omits them.
 */
package com.altarel.im.mall.bean;

import java.util.List;

/**
 * An order being confirmed before payment: its id, total, address and the goods of each shop.
 */
public class ConfirmOrder {
    private String orderId;
    private String totalPrice;
    private Address address;
    private List<OrderListItem> products;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<OrderListItem> getProducts() {
        return products;
    }

    public void setProducts(List<OrderListItem> products) {
        this.products = products;
    }
}
