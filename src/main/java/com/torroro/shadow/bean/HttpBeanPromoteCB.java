package com.torroro.shadow.bean;

/**
 * One cash-back record: what the invitee paid and what came back to the inviter.
 */
public class HttpBeanPromoteCB {

    private String createTime;
    private Double originAmount;
    /**
     * Doubles; add or subtract them through BigDecimal, as withdraw does, to avoid binary
     * rounding.
     */
    private Double promotionAmount;

    public String getCreateTime() {
        return createTime;
    }

    public Double getOriginAmount() {
        return originAmount;
    }

    public Double getPromotionAmount() {
        return promotionAmount;
    }
}
