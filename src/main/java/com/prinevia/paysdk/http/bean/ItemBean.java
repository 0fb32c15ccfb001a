/*
 * Plain holder for one purchasable item: name, id, numeric amount, currency code and symbol, item
 * value and country. Each field is read and written through its own getter and setter with no
 * checks or conversion.
 */
package com.prinevia.paysdk.http.bean;

public class ItemBean {
    private String productName;
    private String productId;
    /**
     * Kept as a double, so a decimal price such as 0.99 is stored as its nearest binary
     * approximation.
     */
    private double amount;
    private String currency;
    private String currencySymbol;
    private String itemValue;
    private String country;


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
