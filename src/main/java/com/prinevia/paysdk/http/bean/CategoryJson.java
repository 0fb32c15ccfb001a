/*
 * Holds one product category: its id, type and name plus the ProductItem list that belongs to it,
 * all read and written through plain getters and setters. The string constants give a table name,
 * a category key and a key for each of the three scalar fields, spelled exactly like those fields,
 * so storage or parsing code can refer to them without repeating literals.
 */
package com.prinevia.paysdk.http.bean;

import com.prinevia.sdk.ProductItem;

import java.io.Serializable;
import java.util.List;

public class CategoryJson implements Serializable{
    private String categoryId;
    private String categoryType;
    private String categoryName;

    public static final String TABLE_NAME = "category_table";

    public static final String CATEGORY = "category";

    public static final String CATEGORY_ID = "categoryId";
    public static final String CATEGORY_TYPE= "categoryType";
    public static final String CATEGORY_NAME = "categoryName";

    /**
     * Java serialization of this object succeeds only if the list and every ProductItem in it are
     * serializable too.
     */
    private List<ProductItem> itemLists;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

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

    public List<ProductItem> getItemLists() {
        return itemLists;
    }

    public void setItemLists(List<ProductItem> itemLists) {
        this.itemLists = itemLists;
    }
}
