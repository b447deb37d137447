/*
 * Pairs one shop's goods with that shop's freight inside a ConfirmOrder. fare is decimal text and
 * needs parsing before it is added to anything; each ProductListItem in productList carries its
 * own count and unit price.
 */
package com.altarel.im.mall.bean;

import java.util.List;

/**
 * One shop's part of an order being confirmed: its goods and freight (fare).
 */
public class OrderListItem {
    private String shopId;
    private String fare;
    private List<ProductListItem> productList;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public List<ProductListItem> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductListItem> productList) {
        this.productList = productList;
    }
}
