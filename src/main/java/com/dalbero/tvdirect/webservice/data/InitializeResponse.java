package com.dalbero.tvdirect.webservice.data;

import com.dalbero.tvdirect.data.AddressData;
import com.dalbero.tvdirect.data.AskData;
import com.dalbero.tvdirect.data.CustomerAddress;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.data.UserPreference;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Startup reply holding the categories, token, addresses, preference and the per-group counts.
 */
public class InitializeResponse {

    /**
     * Created empty and never reassigned, so getProductCategories never returns null.
     */
    private ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();
    private String token;
    /**
     * The remaining object fields stay null until set, and the int counts default to 0.
     */
    private Vector<AskData> asks;
    private CustomerAddress billingAddress;
    private CustomerAddress shippingAddress;
    private Vector<AddressData> province;

    private int shoppingCartCount;

    private UserPreference preference;

    private int momBoyCount;
    private int momGirlCount;
    private int ageRange1Count;
    private int ageRange2Count;
    private int ageRange3Count;
    private int ageRange4Count;

    /**
     * Appends a new category in call order. It does not check for an id already in the list, so a
     * repeated id yields a second entry.
     */
    public void addProductCategory(int categoryId, String categoryName, String iconImageUrl, int productCount) {
        ProductCategory category = new ProductCategory();
        category.setId(categoryId);
        category.setName(categoryName);
        category.setIconUrl(iconImageUrl);
        category.setCount(productCount);

        categories.add(category);
    }

    /**
     * @return the productCategories
     */
    public ArrayList<ProductCategory> getProductCategories() {
        // Returns the live list rather than a copy, so changes made by the caller show up here.
        return categories;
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
     * @return the asks
     */
    public Vector<AskData> getAsks() {
        return asks;
    }

    /**
     * @param asks the asks to set
     */
    public void setAsks(Vector<AskData> asks) {
        this.asks = asks;
    }

    /**
     * @return the billingAddress
     */
    public CustomerAddress getBillingAddress() {
        return billingAddress;
    }

    /**
     * @param billingAddress the billingAddress to set
     */
    public void setBillingAddress(CustomerAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * @return the shippingAddress
     */
    public CustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    /**
     * @param shippingAddress the shippingAddress to set
     */
    public void setShippingAddress(CustomerAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    /**
     * @return the shoppingCartCount
     */
    public int getShoppingCartCount() {
        return shoppingCartCount;
    }

    /**
     * @param shoppingCartCount the shoppingCartCount to set
     */
    public void setShoppingCartCount(int shoppingCartCount) {
        this.shoppingCartCount = shoppingCartCount;
    }

    /**
     * @return the province
     */
    public Vector<AddressData> getProvince() {
        return province;
    }

    /**
     * @param province the province to set
     */
    public void setProvince(Vector<AddressData> province) {
        this.province = province;
    }

    /**
     * @return the preference
     */
    public UserPreference getPreference() {
        return preference;
    }

    /**
     * @param preference the preference to set
     */
    public void setPreference(UserPreference preference) {
        this.preference = preference;
    }

    /**
     * @return the momBoyCount
     */
    public int getMomBoyCount() {
        return momBoyCount;
    }

    /**
     * @param momBoyCount the momBoyCount to set
     */
    public void setMomBoyCount(int momBoyCount) {
        this.momBoyCount = momBoyCount;
    }

    /**
     * @return the momGirlCount
     */
    public int getMomGirlCount() {
        return momGirlCount;
    }

    /**
     * @param momGirlCount the momGirlCount to set
     */
    public void setMomGirlCount(int momGirlCount) {
        this.momGirlCount = momGirlCount;
    }

    /**
     * @return the ageRange1Count
     */
    public int getAgeRange1Count() {
        return ageRange1Count;
    }

    /**
     * @param ageRange1Count the ageRange1Count to set
     */
    public void setAgeRange1Count(int ageRange1Count) {
        this.ageRange1Count = ageRange1Count;
    }

    /**
     * @return the ageRange2Count
     */
    public int getAgeRange2Count() {
        return ageRange2Count;
    }

    /**
     * @param ageRange2Count the ageRange2Count to set
     */
    public void setAgeRange2Count(int ageRange2Count) {
        this.ageRange2Count = ageRange2Count;
    }

    /**
     * @return the ageRange3Count
     */
    public int getAgeRange3Count() {
        return ageRange3Count;
    }

    /**
     * @param ageRange3Count the ageRange3Count to set
     */
    public void setAgeRange3Count(int ageRange3Count) {
        this.ageRange3Count = ageRange3Count;
    }

    /**
     * @return the ageRange4Count
     */
    public int getAgeRange4Count() {
        return ageRange4Count;
    }

    /**
     * @param ageRange4Count the ageRange4Count to set
     */
    public void setAgeRange4Count(int ageRange4Count) {
        this.ageRange4Count = ageRange4Count;
    }

}
