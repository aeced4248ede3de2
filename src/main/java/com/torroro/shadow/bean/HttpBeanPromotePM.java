/*
 * Describes one subordinate linked under a member: ids for the record, the member and the
 * subordinate, a creation time, the subordinate's name and avatar, a down count and a remark. Each
 * field has a plain getter and setter with no logic.
 */
package com.torroro.shadow.bean;

public class HttpBeanPromotePM {

    private Integer id;
    private Integer memberId;
    private Integer subordinateId;
    private String createTime;
    /**
     * subordinateAvatar and remark are typed Object, so readers must check for null and the
     * runtime type before using them as text.
     */
    private Object subordinateAvatar;
    private String subordinateName;
    /**
     * downCount is boxed; unboxing it while unset throws NullPointerException.
     */
    private Integer downCount;
    private Object remark;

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

    public Integer getSubordinateId() {
        return subordinateId;
    }

    public void setSubordinateId(Integer subordinateId) {
        this.subordinateId = subordinateId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Object getSubordinateAvatar() {
        return subordinateAvatar;
    }

    public void setSubordinateAvatar(Object subordinateAvatar) {
        this.subordinateAvatar = subordinateAvatar;
    }

    public String getSubordinateName() {
        return subordinateName;
    }

    public void setSubordinateName(String subordinateName) {
        this.subordinateName = subordinateName;
    }

    public Integer getDownCount() {
        return downCount;
    }

    public void setDownCount(Integer downCount) {
        this.downCount = downCount;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }
}
