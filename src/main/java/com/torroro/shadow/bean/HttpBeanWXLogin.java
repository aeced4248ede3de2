/*
 * Holds a login result in which each field but openId is typed Object, id and token included, so
 * callers must inspect the runtime type before using them. The fields match HttpBeanWXBandPhone
 * one for one, but there id is an int and token a String.
 */
package com.torroro.shadow.bean;

public class HttpBeanWXLogin {

    /**
     * id is Object rather than int, so it is null, not 0, when never set, and numeric use needs an
     * instanceof test first.
     */
    private Object id;
    private Object nickname;
    private Object mobilePhone;
    private Object promotionPrefix;
    /**
     * token must be converted before use as text, unlike the String token in HttpBeanWXBandPhone
     * and HttpBeanUserInfo.
     */
    private Object token;
    private Object avatarUrl;
    private Object recommendCode;
    private Object aliAccount;
    private Object realName;
    /**
     * openId is the only String field, so it is the one value readable as text without a cast.
     */
    private String openId;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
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

    public Object getToken() {
        return token;
    }

    public void setToken(Object token) {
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
