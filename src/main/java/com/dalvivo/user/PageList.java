/*
 * Carries one order as it appears in the paged order list. Every value, whether identifier, flag,
 * time, coordinate or amount, is held as a String with a getter and setter that pass it through
 * untouched. No field is derived from another and nothing is converted, so callers that compare,
 * sort, map or calculate must parse the text themselves.
 */
package com.dalvivo.user;

/**
 * One order row of order/pageList; every field is kept as the text the server sent ("" when absent).
 */
public class PageList {
    /**
     * The flag fields here and below are strings rather than booleans, so any test against them is
     * an exact text comparison, and a value with stray spaces will not match.
     */
    private String deleteFlag;
    /**
     * Times are kept as raw text. Comparing two of them as strings orders them correctly only when
     * both use the same fixed-width format, so parse them before sorting or measuring intervals.
     */
    private String createTime;
    private String createUserId;
    /**
     * The creating and updating users each appear as an id and a name; this class keeps each pair
     * as separate fields and never checks that they agree.
     */
    private String createUserName;
    private String updateTime;
    private String updateUserId;
    private String updateUserName;
    /**
     * id, orderId and orderNo are three independent identifiers, and no method maps one to
     * another, so code that looks an order up must choose the field deliberately.
     */
    private String id;
    private String orderId;
    private String orderNo;
    /**
     * robotAcceptFlag is text like the other flags, and no code here links it to robotUserId.
     */
    private String robotAcceptFlag;
    private String robotUserId;
    /**
     * Three user id fields, each set on its own; any of them may be null without affecting the
     * others.
     */
    private String playWithUserId;
    private String userId;
    private String type;
    private String sourceType;
    /**
     * The filter condition is one opaque string, and this class never splits it into separate
     * criteria.
     */
    private String playWithFilterCondition;
    private String projectId;
    private String projectName;
    private String serviceAddress;
    /**
     * Latitude and longitude stay as text, so they must be parsed before use. For example,
     * Double.parseDouble("30.25") gives 30.25, but it throws NumberFormatException on non-numeric
     * text and NullPointerException on null.
     */
    private String serviceAddressLatitude;
    private String serviceAddressLongitude;
    private String serviceStartTime;
    private String serviceEndTime;
    /**
     * The duration is text too, with no unit attached in this class, so arithmetic on it requires
     * parsing first.
     */
    private String serviceDuration;
    /**
     * All money values from here to differenceAmount are strings. Parsing with new BigDecimal
     * keeps "240.00" exact to two decimals, whereas doubles drift, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private String orderAmount;
    private String originalOrderAmount;
    private String payAmount;
    /**
     * commissionRate sits among the amounts but is a rate. Nothing here computes commissionAmount
     * from it, so the two are only as consistent as the values set.
     */
    private String commissionRate;
    private String commissionAmount;
    private String originalPayAmount;
    private String refundAmount;
    private String differenceAmount;
    private String payTime;
    private String userOrderPrice;
    /**
     * The cancellation data spans three fields that are each set on their own, so a row may hold a
     * reason with no time.
     */
    private String cancelTime;
    private String cancelReason;
    private String cancelBy;
    /**
     * orderStatus is plain text; no mapping from it to display states is done here.
     */
    private String orderStatus;
    private String signInTime;
    /**
     * complaintLockedOrderFlag, confirmFlag and ratingStatus are independent texts; setting one
     * changes none of the others.
     */
    private String complaintLockedOrderFlag;
    private String confirmFlag;
    private String ratingStatus;
    /**
     * playWithInfo is one string; if it holds structured data, nothing in this class decodes it.
     */
    private String playWithInfo;

    public String getDeleteFlag() {
        return deleteFlag;
    }

    /**
     * Every setter assigns the given reference as is, with no trimming, null check or format
     * check, and every getter returns the stored reference.
     */
    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUpdateUserName() {
        return updateUserName;
    }

    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRobotAcceptFlag() {
        return robotAcceptFlag;
    }

    public void setRobotAcceptFlag(String robotAcceptFlag) {
        this.robotAcceptFlag = robotAcceptFlag;
    }

    public String getRobotUserId() {
        return robotUserId;
    }

    public void setRobotUserId(String robotUserId) {
        this.robotUserId = robotUserId;
    }

    public String getPlayWithUserId() {
        return playWithUserId;
    }

    public void setPlayWithUserId(String playWithUserId) {
        this.playWithUserId = playWithUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getPlayWithFilterCondition() {
        return playWithFilterCondition;
    }

    public void setPlayWithFilterCondition(String playWithFilterCondition) {
        this.playWithFilterCondition = playWithFilterCondition;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getServiceAddressLatitude() {
        return serviceAddressLatitude;
    }

    public void setServiceAddressLatitude(String serviceAddressLatitude) {
        this.serviceAddressLatitude = serviceAddressLatitude;
    }

    public String getServiceAddressLongitude() {
        return serviceAddressLongitude;
    }

    public void setServiceAddressLongitude(String serviceAddressLongitude) {
        this.serviceAddressLongitude = serviceAddressLongitude;
    }

    public String getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(String serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public String getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(String serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOriginalOrderAmount() {
        return originalOrderAmount;
    }

    public void setOriginalOrderAmount(String originalOrderAmount) {
        this.originalOrderAmount = originalOrderAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(String commissionRate) {
        this.commissionRate = commissionRate;
    }

    public String getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(String commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public String getOriginalPayAmount() {
        return originalPayAmount;
    }

    public void setOriginalPayAmount(String originalPayAmount) {
        this.originalPayAmount = originalPayAmount;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getDifferenceAmount() {
        return differenceAmount;
    }

    public void setDifferenceAmount(String differenceAmount) {
        this.differenceAmount = differenceAmount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getUserOrderPrice() {
        return userOrderPrice;
    }

    public void setUserOrderPrice(String userOrderPrice) {
        this.userOrderPrice = userOrderPrice;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelBy() {
        return cancelBy;
    }

    public void setCancelBy(String cancelBy) {
        this.cancelBy = cancelBy;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getComplaintLockedOrderFlag() {
        return complaintLockedOrderFlag;
    }

    public void setComplaintLockedOrderFlag(String complaintLockedOrderFlag) {
        this.complaintLockedOrderFlag = complaintLockedOrderFlag;
    }

    public String getConfirmFlag() {
        return confirmFlag;
    }

    public void setConfirmFlag(String confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public String getRatingStatus() {
        return ratingStatus;
    }

    public void setRatingStatus(String ratingStatus) {
        this.ratingStatus = ratingStatus;
    }

    public String getPlayWithInfo() {
        return playWithInfo;
    }

    public void setPlayWithInfo(String playWithInfo) {
        this.playWithInfo = playWithInfo;
    }
}
