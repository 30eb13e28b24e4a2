/*
 * A category record with an id, name, icon URL, count and products. Application looks categories
 * up by id in its list and returns null when none matches.
 */
package com.dalbero.tvdirect.data;

import java.util.Vector;

public class ProductCategory {

    private int id;
    private String name;
    private String iconUrl;
    /**
     * Stored as given and never computed from products, which stays null until setProducts is
     * called.
     */
    private int count;
    private Vector<Product> products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Vector<Product> getProducts() {
        return products;
    }

    public void setProducts(Vector<Product> products) {
        this.products = products;
    }
}
