/*
 * Wraps a list of Product objects. The getter returns the stored list itself, so a caller who
 * changes it changes this object's list.
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.Product;
import java.util.ArrayList;

public class SearchProductResponse {

    private ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
