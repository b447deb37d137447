package com.altarel.im.mall.bean;

/**
 * A member of a shop's or a user's relations: name is the member's user id, code the nickname.
 */
public class ProductOption {
    /**
     * A user id despite the name; code holds the nickname.
     */
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
