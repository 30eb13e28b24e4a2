/*
 * Gathers cart items added one by one, along with a discount. getSize bounds the position passed
 * to getShoppingCart(int).
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.ShoppingCartItem;

import java.math.BigDecimal;
import java.util.Vector;

public class ShoppingCartResponse {

    private Vector<ShoppingCartItem> shoppingCartItems = new Vector<ShoppingCartItem>();
    private BigDecimal discount;

    public void addShoppingCartItem(ShoppingCartItem item) {
        shoppingCartItems.add(item);
    }

    public ShoppingCartItem getShoppingCart(int position) {
        // Throws ArrayIndexOutOfBoundsException for any position outside 0 to getSize() - 1.
        return shoppingCartItems.get(position);
    }

    public int getSize() {
        return shoppingCartItems.size();
    }

    /**
     * @return the shoppingCartItems
     */
    public Vector<ShoppingCartItem> getShoppingCart() {
        // Returns the stored Vector, not a copy.
        return shoppingCartItems;
    }

    /**
     * @return the discount
     */
    public BigDecimal getDiscount() {
        // Null until setDiscount is called.
        return discount;
    }

    /**
     * @param discount the discount to set
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

}
