/*
 * Carries one order as plain strings: its id, the form details, the visit type, and the ids of the
 * user and shop involved. Nothing is checked or converted, so each value reaches its reader as it
 * was set, and unset fields stay null.
 */
package com.ralrolia.telepathy.model;

public class NewOrderModel {

    private String orderId;
    /**
     * Kept as one string; any structure inside it is left to whoever builds and reads it.
     */
    private String formDetails;
    private String visitType;
    private String userId;
    private String shopId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFormDetails() {
        return formDetails;
    }

    public void setFormDetails(String formDetails) {
        this.formDetails = formDetails;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
