/*
 * Reads one configured item's country, currency, name, value, service code and price from JSON,
 * while the category id comes from the caller. It is Serializable, so it can travel between
 * screens in an Intent extra.
 */
package com.prinevia.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One item of the product configuration, as the payment screens show and charge it.
 */
public class ProductItem implements Serializable {
	private final String country;
	private final String currency;
	private final String productName;
	private final String itemValue;
	private final String categoryId;
	private final String serviceCode;
	private final String price;

	/**
	 * Missing keys read as empty strings.
	 */
	ProductItem(JSONObject item, String categoryId) {
		country = item.optString("country");
		currency = item.optString("currency");
		productName = item.optString("productName");
		itemValue = item.optString("itemValue");
		serviceCode = item.optString("serviceCode");
		// The price is read from the "amount" key and kept as a string; PayDialog parses it only
		// when it builds the order.
		price = item.optString("amount");
		this.categoryId = categoryId;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}

	public String getProductName() {
		return productName;
	}

	public String getItemValue() {
		return itemValue;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getPrice() {
		return price;
	}
}
