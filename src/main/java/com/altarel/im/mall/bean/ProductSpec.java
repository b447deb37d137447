package com.altarel.im.mall.bean;

/**
 * A goods item the shop can transfer: the goods id (material), who passed it on (transferName,
 * transferImage: that user's id) and the goods' main image and title.
 */
public class ProductSpec {
    /**
     * Goods id, not a material name.
     */
    private String material;
    private String transferName;
    /**
     * The user id of whoever passed the goods on, not an image.
     */
    private String transferImage;
    private String mainImage;
    private String mainTitle;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getTransferName() {
        return transferName;
    }

    public void setTransferName(String transferName) {
        this.transferName = transferName;
    }

    public String getTransferImage() {
        return transferImage;
    }

    public void setTransferImage(String transferImage) {
        this.transferImage = transferImage;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }
}
