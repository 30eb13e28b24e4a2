/*
 * Wraps a single Product with a plain getter and setter, without checks.
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.Product;

public class ProductResponse {

    private Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
