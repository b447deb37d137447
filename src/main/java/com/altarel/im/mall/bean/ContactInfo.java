package com.altarel.im.mall.bean;

/**
 * A logistics company as the server lists it; phone holds the company name.
 */
public class ContactInfo {
    /**
     * The company name despite the field name; no number is kept.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
