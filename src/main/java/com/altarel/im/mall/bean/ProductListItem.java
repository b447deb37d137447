/*
 * Holds one goods line of a cart or of an order being confirmed. id and productId are different
 * keys: the first names the cart entry, the second the goods. price is decimal text and cartNum
 * the count, so "9.90" with a cartNum of 3 gives a line total of 29.70 once parsed.
 */
package com.altarel.im.mall.bean;

/**
 * One goods entry of a cart or an order being confirmed; id is the cart entry id, price a decimal text.
 */
public class ProductListItem {
    private String id;
    private String productId;
    private String price;
    /**
     * An int, so a count missing from the server reads 0.
     */
    private int cartNum;
    private String productName;
    private String productPic;
    /**
     * The chosen attributes as one text, shown as given.
     */
    private String productAttr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCartNum() {
        return cartNum;
    }

    public void setCartNum(int cartNum) {
        this.cartNum = cartNum;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public String getProductAttr() {
        return productAttr;
    }

    public void setProductAttr(String productAttr) {
        this.productAttr = productAttr;
    }
}
