/*
 * Holds a balance computation result of a pay amount plus two yes-or-no flags, all boxed types
 * that stay null until set.
 */
package com.torroro.shadow.bean;

public class HttpBeanComputeBalance {

    private Double payAmount;
    private Boolean useDiscountRecord;
    /**
     * Read through getDiscountAmount as a Boolean, so callers test it as a flag, not as a number.
     */
    private Boolean discountAmount;

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public Boolean getUseDiscountRecord() {
        return useDiscountRecord;
    }

    public void setUseDiscountRecord(Boolean useDiscountRecord) {
        this.useDiscountRecord = useDiscountRecord;
    }

    public Boolean getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Boolean discountAmount) {
        this.discountAmount = discountAmount;
    }
}
