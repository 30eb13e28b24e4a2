/*
 * A Product with one extra int amount field and its getter and setter.
 */
package com.dalbero.tvdirect.data;

public class OrderItem extends Product {

    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
