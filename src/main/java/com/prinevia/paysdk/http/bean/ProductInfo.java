/*
 * Groups ItemBean entries under one category type and name; a list of these is what
 * RequestConfigCallback.onSuccess delivers.
 */
package com.prinevia.paysdk.http.bean;

import java.util.List;

public class ProductInfo {

    private String categoryType;
    private String categoryName;
    /**
     * Stored as given and null until setItems is called.
     */
    private List<ItemBean> items;

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }
}
