package com.torroro.shadow.bean;

/**
 * One plan for sale: rechargeAmount months of VIP or downloads of a bag, at sellPrice yuan.
 */
public class HttpBeanPayType {

    /**
     * Sent as rechargeSettingId to order the plan; String.valueOf turns a null id into "null".
     */
    private Integer id;
    private Integer rechargeAmount;
    private Double sellPrice;

    public Integer getId() {
        return id;
    }

    public Integer getRechargeAmount() {
        return rechargeAmount;
    }

    public Double getSellPrice() {
        return sellPrice;
    }
}
