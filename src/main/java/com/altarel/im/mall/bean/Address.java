package com.altarel.im.mall.bean;

/**
 * A delivery address. The server keeps the address id under both addressId and phone, the address text under name, the area code under detail, the telephone under province and the receiver's name under city.
 */
public class Address {
    /**
     * Read with phone: both carry the same address id, so either can identify the address in a
     * request.
     */
    private String addressId;
    private String phone;
    private String name;
    /**
     * Area code text, not a street detail; the telephone itself is in province.
     */
    private String detail;
    private String province;
    private String city;
    private boolean defaultAddress;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The accessors name the property "default", not "defaultAddress", so JSON mapped by accessor
     * uses the key "default".
     */
    public boolean isDefault() {
        return defaultAddress;
    }

    public void setDefault(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
