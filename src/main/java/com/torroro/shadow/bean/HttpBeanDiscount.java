/*
 * Carries one discount record: an integer id, a picture and a code, two integer amounts, a linked
 * recharge setting id, a show flag and creation and expiry times. Values are only stored and read
 * back through accessors with no checks, so each field, the boxed Integers included, is null until
 * set.
 */
package com.torroro.shadow.bean;

public class HttpBeanDiscount {

    private Integer id;
    private String discountPicture;
    private String discountCode;
    /**
     * discountLines and discountPeriod are boxed, so unboxing an unset one into an int throws
     * NullPointerException.
     */
    private Integer discountLines;
    private Integer discountPeriod;
    private String rechargeSettingId;
    /**
     * isShow is a String, not a Boolean, so callers compare its text rather than testing it
     * directly.
     */
    private String isShow;
    private String createTime;
    /**
     * Both times are kept as raw strings; nothing here parses them or checks that expireTime
     * follows createTime.
     */
    private String expireTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDiscountPicture() {
        return discountPicture;
    }

    public void setDiscountPicture(String discountPicture) {
        this.discountPicture = discountPicture;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public Integer getDiscountLines() {
        return discountLines;
    }

    public void setDiscountLines(Integer discountLines) {
        this.discountLines = discountLines;
    }

    public Integer getDiscountPeriod() {
        return discountPeriod;
    }

    public void setDiscountPeriod(Integer discountPeriod) {
        this.discountPeriod = discountPeriod;
    }

    public String getRechargeSettingId() {
        return rechargeSettingId;
    }

    public void setRechargeSettingId(String rechargeSettingId) {
        this.rechargeSettingId = rechargeSettingId;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
