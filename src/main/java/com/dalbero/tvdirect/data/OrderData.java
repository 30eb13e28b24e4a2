/*
 * A mutable record of one order: its ids, date, amount, total price, status with its display text
 * and color, address, and the ordered items. Fields are filled one by one through setters, and
 * none has a default beyond Java's, so price, address and items stay null until they are set.
 */
package com.dalbero.tvdirect.data;

import java.math.BigDecimal;
import java.util.Vector;

public class OrderData {

    private long id;
    private String soCode;
    private String orderDate;
    private int amount;
    /**
     * Price is a BigDecimal, so money keeps exact decimals, while amount is a plain int.
     */
    private BigDecimal price;
    private int status;
    private String statusText;
    private int statusColor;
    private CustomerAddress address;
    /**
     * The items are OrderItem objects, which are Products with an extra amount, so each entry
     * carries the full product fields.
     */
    private Vector<OrderItem> items;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSoCode() {
        return soCode;
    }

    public void setSoCode(String soCode) {
        this.soCode = soCode;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public CustomerAddress getAddress() {
        return address;
    }

    public void setAddress(CustomerAddress address) {
        this.address = address;
    }

    public Vector<OrderItem> getItems() {
        return items;
    }

    public void setItems(Vector<OrderItem> items) {
        this.items = items;
    }
}
