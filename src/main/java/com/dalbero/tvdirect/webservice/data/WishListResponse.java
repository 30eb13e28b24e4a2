/*
 * Collects wish list items, held as ShoppingCartItem and added one by one. getSize bounds the
 * index passed to getShoppingCart(int).
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.ShoppingCartItem;

import java.util.Vector;

public class WishListResponse {

    /**
     * Begins empty, so getSize is 0 before any add.
     */
    private Vector<ShoppingCartItem> shoppingCartItems = new Vector<ShoppingCartItem>();

    public void addShoppingCartItem(ShoppingCartItem item) {
        shoppingCartItems.add(item);
    }

    public ShoppingCartItem getShoppingCart(int position) {
        return shoppingCartItems.get(position);
    }

    public int getSize() {
        return shoppingCartItems.size();
    }

    /**
     * @return the shoppingCartItems
     */
    public Vector<ShoppingCartItem> getShoppingCart() {
        return shoppingCartItems;
    }

}
