/*
 * One node of a product's option tree, with display text, a product id and child options for a
 * further level. It is Serializable, so it can be written out along with a serialized Product.
 */
package com.dalbero.tvdirect.data;

import java.io.Serializable;
import java.util.Vector;

public class ProductOption implements Serializable {

    private String text;
    private int productId;
    /**
     * Starts empty rather than null, so a leaf node yields an empty vector.
     */
    private Vector<ProductOption> options = new Vector<ProductOption>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Vector<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(Vector<ProductOption> options) {
        this.options = options;
    }
}
