package com.torroro.shadow.bean;

/**
 * Account figures of the logged-in user. status "1" is an active VIP membership that ends at
 * expireTime ("yyyy-MM-dd HH:mm:ss").
 */
public class HttpBeanAccountInfo {

    private String status;
    private String expireTime;
    /**
     * Boxed types: a field absent from the reply reads as null, not zero, so check before
     * unboxing.
     */
    private Integer availableDownCount;
    private Integer givingDownCount;
    private Double balance;
    private Integer invitationCount;

    public String getStatus() {
        return status;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public Integer getAvailableDownCount() {
        return availableDownCount;
    }

    public Integer getGivingDownCount() {
        return givingDownCount;
    }

    public Double getBalance() {
        return balance;
    }

    public Integer getInvitationCount() {
        return invitationCount;
    }
}
