/*
 * Holds an add-to-cart reply: the cart's item count and a discount.
 */
package com.dalbero.tvdirect.webservice.data;

import java.math.BigDecimal;

public class AddCartResponse {
    
    private int shoppingCartCount;
    /**
     * Null until setDiscount runs; shoppingCartCount defaults to 0.
     */
    private BigDecimal discount;

    public int getShoppingCartCount() {
        return shoppingCartCount;
    }

    public void setShoppingCartCount(int shoppingCartCount) {
        this.shoppingCartCount = shoppingCartCount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }
    
}
