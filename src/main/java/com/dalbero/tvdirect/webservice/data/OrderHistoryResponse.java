package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.OrderData;

import java.util.Vector;

/**
 * Reply listing past orders. The list stays null until setOrders is called.
 */
public class OrderHistoryResponse {
    
    private Vector<OrderData> orders;

    /**
     * @return the orders
     */
    public Vector<OrderData> getOrders() {
        return orders;
    }

    /**
     * @param orders the orders to set
     */
    public void setOrders(Vector<OrderData> orders) {
        this.orders = orders;
    }
    
}
