/*
 * A shopping-cart line: product id, name, title, detail, unit price, quantity, a display price
 * held as text, and a picture URL. getTotalPrice derives the line total from the unit price and
 * the quantity.
 */
package com.dalbero.tvdirect.data;

import java.math.BigDecimal;

public class ShoppingCartItem {

    private int productId;
    private String productName;
    private String productTitle;
    private String productDetail;
    /**
     * Only this BigDecimal price takes part in getTotalPrice.
     */
    private BigDecimal productPrice;
    private int amount;
    /**
     * Unlike productPrice, the display price is a String, so it takes no part in the total.
     */
    private String productDisplayPrice;
    private String pictureUrl;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductDisplayPrice(String productDisplayPrice) {
        this.productDisplayPrice = productDisplayPrice;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public BigDecimal getTotalPrice() {
        // The line total is the unit price times the amount, so 199.50 and 3 give 598.50, keeping
        // the price's two decimal places. A null productPrice throws NullPointerException.
        return productPrice.multiply(new BigDecimal(amount));
    }
}
