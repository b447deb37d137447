/*
 * Plain holder of a user's id, names, phone, area code and balance, with one derived value: the
 * phone number without its area code.
 */
package com.altarel.im.chat.bean;

/**
 * A user as the server sends it; also the signed-in user.
 */
public class User {
    private String userId;
    private String nickName;
    private String telephone;
    private String areaCode;
    private String account;
    /**
     * Held as a double, as the server sends it; nothing here rounds it.
     */
    private double balance;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /** The phone number without its area code. */
    public String getTelephoneNoAreaCode() {
        // The prefix is cut only when both values are non-null and the phone starts with the area
        // code: telephone 4412345 with areaCode 44 gives 12345; with areaCode 33, or with either
        // value null, the telephone comes back as stored, null included.
        if (telephone != null && areaCode != null && telephone.startsWith(areaCode)) {
            return telephone.substring(areaCode.length());
        }
        return telephone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
