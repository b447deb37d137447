/*
 * Carries one goods item's full detail as the server sends it, filled through plain getter/setter
 * pairs. Money and counts (price, fare, forwardCommission, saleNum) are text and need parsing
 * before any arithmetic. Images, attributes and the first review are nested objects that stay null
 * when the server omits them.
 */
package com.altarel.im.mall.bean;

import java.util.List;

/**
 * The goods detail as the server sends it; isSale 0 means off sale.
 */
public class GoodsDetail {
    private String id;
    private String shopId;
    private String categoryId;
    private String forwardCommission;
    private String fare;
    /**
     * Price and fare are decimal text, so "19.90" and "5.00" must be parsed before they sum to
     * 24.90.
     */
    private String price;
    private String productName;
    private String productDescTitle;
    private String productDescEnd;
    /**
     * The sale count is text too; parse it before comparing or adding.
     */
    private String saleNum;
    /**
     * Only 0 means off sale; because an int field defaults to 0, a detail whose isSale is missing
     * also reads as off sale.
     */
    private int isSale;
    private List<ProductImgItem> productImg;
    /**
     * Each attribute keeps its options in one comma-separated string, so a spec chooser must split
     * it: "Red,Blue" gives two choices.
     */
    private List<AttributesItem> attributes;
    /**
     * Only one review comes with the detail, and this stays null when the server sends none.
     */
    private ProductComment productComment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getForwardCommission() {
        return forwardCommission;
    }

    public void setForwardCommission(String forwardCommission) {
        this.forwardCommission = forwardCommission;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescTitle() {
        return productDescTitle;
    }

    public void setProductDescTitle(String productDescTitle) {
        this.productDescTitle = productDescTitle;
    }

    public String getProductDescEnd() {
        return productDescEnd;
    }

    public void setProductDescEnd(String productDescEnd) {
        this.productDescEnd = productDescEnd;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(String saleNum) {
        this.saleNum = saleNum;
    }

    public int getIsSale() {
        return isSale;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public List<ProductImgItem> getProductImg() {
        return productImg;
    }

    public void setProductImg(List<ProductImgItem> productImg) {
        this.productImg = productImg;
    }

    public List<AttributesItem> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributesItem> attributes) {
        this.attributes = attributes;
    }

    public ProductComment getProductComment() {
        return productComment;
    }

    public void setProductComment(ProductComment productComment) {
        this.productComment = productComment;
    }
}
