/*
 * Wraps the list of OrderResult values from an order request.
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.OrderResult;

import java.util.Vector;

public class OrderResponse {

    /**
     * Stays null until setOrderResults is called; getOrderResults returns that same Vector.
     */
    private Vector<OrderResult> orderResults;

    /**
     * @return the orderResults
     */
    public Vector<OrderResult> getOrderResults() {
        return orderResults;
    }

    /**
     * @param orderResults the orderResults to set
     */
    public void setOrderResults(Vector<OrderResult> orderResults) {
        this.orderResults = orderResults;
    }

}
