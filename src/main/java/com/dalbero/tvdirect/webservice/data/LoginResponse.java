/*
 * Carries what a login reply yields: a token, a customer status code, and banners and shelves of
 * ShelfItem built up one at a time through addBanner and addShelf. The size methods bound the
 * index that getShelve accepts.
 */
package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.ShelfItem;

import java.util.Vector;

public class LoginResponse {

    private String token;
    private int customerStatus;


    /**
     * Starts empty rather than null, so getShelveSize and getBannerSize return 0 before any add.
     */
    private Vector<Vector<ShelfItem>> shelves = new Vector<Vector<ShelfItem>>();
    private Vector<ShelfItem> banners = new Vector<ShelfItem>();

    public void addShelf(Vector<ShelfItem> shelf) {
        shelves.add(shelf);
    }

    public void addBanner(ShelfItem bannerItem) {
        banners.add(bannerItem);
    }

    public Vector<ShelfItem> getShelve(int position) {
        // Throws ArrayIndexOutOfBoundsException when position is negative or not below
        // getShelveSize().
        return shelves.get(position);
    }

    public Vector<ShelfItem> getBanners() {
        // Returns the stored Vector itself, so changes made through it show up here.
        return banners;
    }

    public int getShelveSize() {
        return shelves.size();
    }

    public int getBannerSize() {
        return banners.size();
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the customerStatus
     */
    public int getCustomerStatus() {
        return customerStatus;
    }

    /**
     * @param customerStatus the customerStatus to set
     */
    public void setCustomerStatus(int customerStatus) {
        this.customerStatus = customerStatus;
    }

}
