/*
 * Plain holder for one order as displayed: text fields for the amount, place, times and person
 * criteria, plus two whole numbers, each set and read one at a time.
 */
package com.dalvivo.user;

/**
 * The order shown in OrderQueryDialog.
 */
public class OrderData {
    /**
     * The amount is text and is never formatted or checked here, so a caller that does arithmetic
     * must parse it first.
     */
    private String orderAmount; // 订单金额
    private String serviceType; // 服务类型
    private String serviceLocation; // 服务地点
    private String startTime; // 开始服务时间
    private String orderTime; // 下单时间
    /**
     * duration and peopleCount are ints, so an order built without setting them reads as 0, while
     * every String field reads as null until set.
     */
    private int duration; // 时长（小时）
    private String gender; // 性别
    /**
     * The age, height and weight ranges are single strings; this class never splits out or
     * compares bounds.
     */
    private String ageRange; // 年龄
    private String heightRange; // 身高
    private String weightRange; // 体重
    private int peopleCount; // 服务人数
    private String interest; // 志趣爱好

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * Setters only assign, with no validation, so negative counts, empty strings or null pass
     * through unchanged.
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceLocation() {
        return serviceLocation;
    }

    public void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getHeightRange() {
        return heightRange;
    }

    public void setHeightRange(String heightRange) {
        this.heightRange = heightRange;
    }

    public String getWeightRange() {
        return weightRange;
    }

    public void setWeightRange(String weightRange) {
        this.weightRange = weightRange;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }
}
