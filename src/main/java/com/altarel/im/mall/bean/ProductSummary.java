/*
 * Carries a goods item in list form, both for lists filled from JSON and for product cards sent
 * into a chat. The four-argument constructor fills only id, title, image and shop name, leaving
 * price and saleCount null. saleCount is text; OnSaleActivity reads an empty or null value as 0
 * and parses any other as a whole number.
 */
package com.altarel.im.mall.bean;

/**
 * A goods item in a list (home, search, shop), also sent into a chat as a product card.
 */
public class ProductSummary {
    private String productId;
    private String title;
    private String imageUrl;
    private String price;
    private String saleCount;
    private String shopName;

    /**
     * Lets JSON parsing create an empty instance before it calls the setters.
     */
    public ProductSummary() {
    }

    /**
     * price and saleCount are left null here; set them afterwards if a caller needs them.
     */
    public ProductSummary(String productId, String title, String imageUrl, String shopName) {
        this.productId = productId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.shopName = shopName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
