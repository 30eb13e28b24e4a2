/*
 * One tile on the home screen, used for both banners and shelf entries, with an action type, two
 * prices, a name, an icon URL and a parameter string. HomeFragment passes whole lists of these
 * through fragment arguments with putSerializable, so the class and its fields must stay
 * Serializable.
 */
package com.dalbero.tvdirect.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShelfItem implements Serializable {

    private int id;
    /**
     * HomeFragment treats 1 as opening a product and 2 as listing a category's products; a tap
     * does nothing for any other value.
     */
    private int actionType;
    private BigDecimal price;
    /**
     * Both prices stay null unless set, and HomeFragment compares displayPrice with zero for every
     * tile that is not action 2, so those tiles need a value.
     */
    private BigDecimal displayPrice;
    private String name = "";
    private String iconUrl;
    /**
     * Name and parameters default to empty strings rather than null; onQuerySchemeUrl("") gives an
     * empty map.
     */
    private String parameters = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(BigDecimal displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
