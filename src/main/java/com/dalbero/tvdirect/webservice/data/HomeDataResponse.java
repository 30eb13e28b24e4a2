package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.ShelfItem;

import java.util.ArrayList;

/**
 * Home screen content: one list of banners and a list of shelves, each shelf its own list.
 */
public class HomeDataResponse {

    /**
     * Both lists stay null until their setters are called.
     */
    private ArrayList<ShelfItem> banners;
    private ArrayList<ArrayList<ShelfItem>> shelves;

    /**
     * @return the banners
     */
    public ArrayList<ShelfItem> getBanners() {
        return banners;
    }

    /**
     * @param banners the banners to set
     */
    public void setBanners(ArrayList<ShelfItem> banners) {
        this.banners = banners;
    }

    /**
     * @return the shelves
     */
    public ArrayList<ArrayList<ShelfItem>> getShelves() {
        return shelves;
    }

    /**
     * @param shelves the shelves to set
     */
    public void setShelves(ArrayList<ArrayList<ShelfItem>> shelves) {
        this.shelves = shelves;
    }

}
