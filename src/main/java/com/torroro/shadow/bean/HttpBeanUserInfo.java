/*
 * Holds a signed-in user's profile: numeric id, nickname, phone, promotion prefix, token, avatar,
 * real name, recommend code and account. Accessors store and return values with no checks.
 */
package com.torroro.shadow.bean;

public class HttpBeanUserInfo {

    /**
     * id is a primitive int, so it reads 0 rather than null when never set.
     */
    private int id;
    private String nickname;
    private String mobilePhone;
    private String promotionPrefix;
    /**
     * token is a String here, unlike the Object token in HttpBeanWXLogin, so it can be used as
     * text without a cast.
     */
    private String token;
    /**
     * avatarUrl, realName and aliAccount are typed Object, so callers must check for null and the
     * runtime type before treating them as strings.
     */
    private Object avatarUrl;
    private Object realName;
    private String recommendCode;
    private Object aliAccount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPromotionPrefix() {
        return promotionPrefix;
    }

    public void setPromotionPrefix(String promotionPrefix) {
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

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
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
}
