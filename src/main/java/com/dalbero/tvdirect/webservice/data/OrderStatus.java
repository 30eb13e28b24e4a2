package com.dalbero.tvdirect.webservice.data;

/**
 * Holds one order status id, which defaults to 0.
 */
public class OrderStatus {

    private int statusId;

    /**
     * @return the orderStatusId
     */
    public int getStatusId() {
        return statusId;
    }

    /**
     * @param orderStatusId the orderStatusId to set
     */
    public void setStatusId(int orderStatusId) {
        statusId = orderStatusId;
    }

}
