/*
 * Wraps a list of ProductCategory values for a category reply.
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.ProductCategory;

import java.util.Vector;

public class ProductCategoryResponse {
    
    /**
     * Null until setCategories runs; the getter hands back that same Vector, not a copy.
     */
    private Vector<ProductCategory> categories;

    /**
     * @return the categories
     */
    public Vector<ProductCategory> getCategories() {
        return categories;
    }

    /**
     * @param categories the categories to set
     */
    public void setCategories(Vector<ProductCategory> categories) {
        this.categories = categories;
    }
}
