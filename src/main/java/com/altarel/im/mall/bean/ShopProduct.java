/*
 * Holds one order as the order requests send it, reusing goods-style field names for order data as
 * the class comment maps them. Plain getter/setter pairs let JSON parsing fill and write every
 * field, including the three nested types: images for pictures or tracking lines, stats for the
 * receiver and pay sign parts, and attributes for the ordered goods. deepCopy turns the whole tree
 * into JSON text and parses it back, so an edited copy leaves the original's lists and nested
 * objects untouched.
 */
package com.altarel.im.mall.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * An order as the order requests send it. coverUrl = order id, description = shop id, remark = shop
 * name, rank = status 1–8, category = total, title = freight, brand = order number, status = delivery
 * status, serviceInfo/originInfo = express number/company, colorInfo = buyer id, materialInfo = buyer
 * name; times in seconds (startTime created, expireTime paid, updateTime shipped, publishTime
 * received, endTime auto-receipt); sales 1 = refund allowed, stock > 0 = refund asked.
 */
public class ShopProduct {
    private String coverUrl;
    private String description;
    private String remark;
    /**
     * The order status is a plain int from 1 to 8; a value outside that range is stored as given,
     * and a missing one reads 0.
     */
    private int rank;
    /**
     * Kept apart from rank: rank is the order's stage, while this is the delivery status. A value
     * the server omits reads 0.
     */
    private int status;
    /**
     * Total and freight arrive as text, so "30.00" and "5.00" must be parsed before they can be
     * compared or added.
     */
    private String category;
    private String title;
    /**
     * brand is the order number here and has nothing to do with Stats.brand, which is a pay sign
     * part.
     */
    private String brand;
    private String serviceInfo;
    private String originInfo;
    private String colorInfo;
    private String materialInfo;
    /**
     * All five times are epoch seconds in a long; multiply by 1000 before building a
     * java.util.Date, so 1000 s becomes 1000000 ms. A time the server omits stays 0, so check for
     * 0 before showing it.
     */
    private long startTime;
    private long expireTime;
    private long updateTime;
    private long publishTime;
    private long endTime;
    /**
     * sales and stock are flags, not counts: only a sales value of 1 allows a refund, and any
     * stock above 0 means a refund was asked for, so 2 reads the same as 1.
     */
    private int sales;
    private int stock;
    /**
     * The same list holds pictures or tracking lines; which one it holds depends on the request
     * that filled it.
     */
    private List<ImageItem> images;
    /**
     * Null when the server sends no receiver or pay data, so check it before reading the address.
     */
    private Stats stats;
    /**
     * One entry per ordered goods line, each with its own count and unit price as text.
     */
    private List<ProductAttribute> attributes;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getOriginInfo() {
        return originInfo;
    }

    public void setOriginInfo(String originInfo) {
        this.originInfo = originInfo;
    }

    public String getColorInfo() {
        return colorInfo;
    }

    public void setColorInfo(String colorInfo) {
        this.colorInfo = colorInfo;
    }

    public String getMaterialInfo() {
        return materialInfo;
    }

    public void setMaterialInfo(String materialInfo) {
        this.materialInfo = materialInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public List<ProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ProductAttribute> attributes) {
        this.attributes = attributes;
    }

    /** A copy sharing nothing with this one. */
    public ShopProduct deepCopy() {
        // The object is written to JSON text and then parsed into a new ShopProduct, so every list
        // and nested object is rebuilt. Only properties with a getter and setter pair survive the
        // round trip; hint has both, so it is kept.
        return JSON.parseObject(JSON.toJSONString(this), ShopProduct.class);
    }

    /**
     * A picture, or a tracking line (alt = text, url = time text).
     */
    public static class ImageItem {
        /**
         * For a tracking line, alt is the event text and url is the time text rather than an
         * address, so don't load url as an image in that case.
         */
        private String alt;
        private String url;

        public String getAlt() {
            return alt;
        }

        public void setAlt(String alt) {
            this.alt = alt;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One ordered goods: unit = goods id, group = title, code = image URL, flag = count, value = spec, name = unit price.
     */
    public static class ProductAttribute {
        /** The review written for this goods line (on the review screen). */
        private String hint;
        /**
         * Every value is text, including the count in flag and the unit price in name; a flag of
         * "2" and a name of "9.90" give 19.80 once both are parsed.
         */
        private String unit;
        private String group;
        private String code;
        private String flag;
        private String value;
        private String name;

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * hint is set on the client, but because it has a getter and setter it is also written out
         * to JSON, so deepCopy keeps it.
         */
        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }
    }

    /**
     * The receiver (name, areaCode, phone, address) and the pay sign parts (brand, code).
     */
    public static class Stats {
        /**
         * Receiver fields and the pay sign parts share this one object; the brand and code here
         * are not ShopProduct's brand (the order number).
         */
        private String name;
        private String areaCode;
        private String phone;
        private String address;
        private String brand;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
