/*
 * Wraps a single OrderData with a plain getter and setter, without checks.
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.OrderData;

public class OrderDetailResponse {

    private OrderData order;

    public OrderData getOrder() {
        return order;
    }

    public void setOrder(OrderData order) {
        this.order = order;
    }
}
