/*
 * A serializable product record: names, description, wish flag, two prices, dimension and care
 * texts, pictures and a nested option tree. Implementing Serializable lets it be stored in a
 * Bundle with putSerializable. Every field added must also be Serializable or transient, or
 * writing the object fails with NotSerializableException. The String, BigDecimal, array and Vector
 * fields here, and ProductOption, all qualify.
 */
package com.dalbero.tvdirect.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Product implements Serializable {

    private int id;
    private String name;
    private String title;
    private String description;
    private boolean wish;
    /**
     * Application.getPercent(price, displayPrice) measures how far price is below this value: 750
     * against 1000 gives 25.
     */
    private BigDecimal displayPrice;
    private BigDecimal price;
    /**
     * Dimensions, weight and unit size are Strings, so no number parsing or unit conversion
     * happens here.
     */
    private String depth;
    private String width;
    private String height;
    private String warranty;
    private String remark;
    private String weight;
    private String unitSize;
    /**
     * Has no default and stays null until it is set, unlike options, which starts as an empty
     * vector.
     */
    private String[] pictures;
    /**
     * Each ProductOption holds its own options vector, so options can nest to any depth.
     */
    private Vector<ProductOption> options = new Vector<ProductOption>();
    /**
     * Defaults to true, so getAvailable returns true unless setAvailable(false) has been called.
     */
    private boolean available = true;
    private int brand;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getWish() {
        return wish;
    }

    public void setWish(boolean wish) {
        this.wish = wish;
    }

    public BigDecimal getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(BigDecimal displayPrice) {
        this.displayPrice = displayPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getUnitSize() {
        return unitSize;
    }

    public void setUnitSize(String unitSize) {
        this.unitSize = unitSize;
    }

    public String[] getPictures() {
        return pictures;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }

    public Vector<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(Vector<ProductOption> options) {
        this.options = options;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
