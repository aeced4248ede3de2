/*
 * Holds the user record for a bound phone: a primitive id, a String token and openId, and every
 * other profile field typed Object. Next to HttpBeanUserInfo it adds openId and types nickname,
 * phone, promotion prefix and recommend code as Object, so those need a type check before use as
 * text.
 */
package com.torroro.shadow.bean;

public class HttpBeanWXBandPhone {

    /**
     * A primitive int, so an absent id reads as 0.
     */
    private int id;
    private Object nickname;
    private Object mobilePhone;
    private Object promotionPrefix;
    /**
     * Of the fields other than id, only token and openId are String, so only those two can be read
     * as text without a cast.
     */
    private String token;
    private Object avatarUrl;
    private Object recommendCode;
    private Object aliAccount;
    private Object realName;
    private String openId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getNickname() {
        return nickname;
    }

    public void setNickname(Object nickname) {
        this.nickname = nickname;
    }

    public Object getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(Object mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public Object getPromotionPrefix() {
        return promotionPrefix;
    }

    public void setPromotionPrefix(Object promotionPrefix) {
        this.promotionPrefix = promotionPrefix;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(Object avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Object getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(Object recommendCode) {
        this.recommendCode = recommendCode;
    }

    public Object getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(Object aliAccount) {
        this.aliAccount = aliAccount;
    }

    public Object getRealName() {
        return realName;
    }

    public void setRealName(Object realName) {
        this.realName = realName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
