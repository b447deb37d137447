package com.altarel.im.mall.bean;

import java.util.List;

/**
 * A review in the review list: code is the reviewer's user id, status the reviewer's name, expireTime the time (seconds), remark the chosen attributes, title the text and tags the image URLs.
 */
public class Coupon {
    private String code;
    private String status;
    /**
     * Seconds, not milliseconds: multiply by 1000 before making a Date, e.g. 1700000000 becomes
     * 1700000000000.
     */
    private long expireTime;
    private String remark;
    private String title;
    /**
     * Image URLs of the review; null until set.
     */
    private List<String> tags;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
