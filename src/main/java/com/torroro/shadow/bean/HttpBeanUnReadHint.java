/*
 * Holds four unread counters, for withdraw records, promotion records, invitation records and
 * message replies, each a boxed Integer with a plain getter and setter.
 */
package com.torroro.shadow.bean;

public class HttpBeanUnReadHint {

    /**
     * Counters are boxed, so an unset one is null rather than 0, and a badge check that unboxes it
     * without a null test throws NullPointerException.
     */
    private Integer withdrawRecordFrequency;
    private Integer promotionRecordFrequency;
    private Integer invitationRecordFrequency;
    private Integer messageReplyFrequency;

    public Integer getWithdrawRecordFrequency() {
        return withdrawRecordFrequency;
    }

    public void setWithdrawRecordFrequency(Integer withdrawRecordFrequency) {
        this.withdrawRecordFrequency = withdrawRecordFrequency;
    }

    public Integer getPromotionRecordFrequency() {
        return promotionRecordFrequency;
    }

    public void setPromotionRecordFrequency(Integer promotionRecordFrequency) {
        this.promotionRecordFrequency = promotionRecordFrequency;
    }

    public Integer getInvitationRecordFrequency() {
        return invitationRecordFrequency;
    }

    public void setInvitationRecordFrequency(Integer invitationRecordFrequency) {
        this.invitationRecordFrequency = invitationRecordFrequency;
    }

    public Integer getMessageReplyFrequency() {
        return messageReplyFrequency;
    }

    public void setMessageReplyFrequency(Integer messageReplyFrequency) {
        this.messageReplyFrequency = messageReplyFrequency;
    }
}
