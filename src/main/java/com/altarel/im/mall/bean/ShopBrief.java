package com.altarel.im.mall.bean;

/**
 * One review entry as sent to the server: shopPhone = goods id, shopName = spec, shopLogo = comment, shopAddress = comma-joined image URLs.
 */
public class ShopBrief {
    /**
     * Goods id, not a phone number.
     */
    private String shopPhone;
    private String shopName;
    private String shopLogo;
    /**
     * Image URLs joined by commas, e.g. "a.jpg,b.jpg", so a comma inside one URL cannot be told
     * apart from the separator.
     */
    private String shopAddress;

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }
}
