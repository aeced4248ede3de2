/*
 * Holds one withdrawal record: the member, an account, an order id plus two further order ids,
 * transfer and creation times, requested and arrived amounts, a status, a failure reason and a
 * withdraw type. Its getters return exactly what the setters stored, with no checks or conversion.
 */
package com.torroro.shadow.bean;

public class HttpBeanPromoteWD {

    private Integer id;
    private Integer memberId;
    private String aliAccount;
    private String orderId;
    private String aliOrderId;
    private String aliPayFundOrderId;
    /**
     * transferTime and createTime are plain strings; nothing here parses or compares them.
     */
    private String transferTime;
    /**
     * withdrawAmount and arrivedAmount are separate fields, so a gap such as 100.0 requested and
     * 99.5 arrived is kept; both are boxed and may be null.
     */
    private Double withdrawAmount;
    private Double arrivedAmount;
    /**
     * status and withdrawType are free text; no set of allowed values is enforced here.
     */
    private String status;
    /**
     * failureReason is an Object, so it can hold any type the data carries, or null.
     */
    private Object failureReason;
    private String withdrawType;
    private String createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAliOrderId() {
        return aliOrderId;
    }

    public void setAliOrderId(String aliOrderId) {
        this.aliOrderId = aliOrderId;
    }

    public String getAliPayFundOrderId() {
        return aliPayFundOrderId;
    }

    public void setAliPayFundOrderId(String aliPayFundOrderId) {
        this.aliPayFundOrderId = aliPayFundOrderId;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }

    public Double getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(Double withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public Double getArrivedAmount() {
        return arrivedAmount;
    }

    public void setArrivedAmount(Double arrivedAmount) {
        this.arrivedAmount = arrivedAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(Object failureReason) {
        this.failureReason = failureReason;
    }

    public String getWithdrawType() {
        return withdrawType;
    }

    public void setWithdrawType(String withdrawType) {
        this.withdrawType = withdrawType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
