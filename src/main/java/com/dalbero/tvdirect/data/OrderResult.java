/*
 * Plain data holder pairing a product name with an integer remain count, set and read only through
 * its getters and setters.
 */
package com.dalbero.tvdirect.data;

public class OrderResult {

    private String productName;
    private int remain;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

}
