/*
 * Describes one payment order: orderId and prineviaOrderId, product, amount, currency, channel,
 * country, item value, category type, and a card flag with its card amount. PrineViaService builds
 * these from server report items and hands them to callbacks. As a Parcelable it can travel
 * between Android components, and writeToParcel and CREATOR must write and read the same fields in
 * the same order.
 */
package com.prinevia.paysdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class PrineViaOrder implements Parcelable {
	private String orderId;
	private String productName;
	private String productId;
	private double amount;
	private String currency;
	private String channelName;
	private String prineviaOrderId;
	private String country;
	private String itemValue;
	private String categoryType;
	private boolean card = false;
	private double cardAmount = 0;

	public boolean isCard() {
		return card;
	}

	public void setCard(boolean card) {
		this.card = card;
	}

	public double getCardAmount() {
		return cardAmount;
	}

	/**
	 * Parses the text with Double.parseDouble, so "9.99" stores 9.99. Null throws
	 * NullPointerException and non-numeric text such as "abc" throws NumberFormatException, and in
	 * both cases the previous value stays in place.
	 */
	public void setCardAmount(String amount) {
		this.cardAmount = Double.parseDouble(amount);
	}

	public void setCardAmount(double cardAmount) {
		this.cardAmount = cardAmount;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public PrineViaOrder() {
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getPrineViaOrderId() {
		return prineviaOrderId;
	}

	public void setPrineViaOrderId(String prineviaOrderId) {
		this.prineviaOrderId = prineviaOrderId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(orderId);
		parcel.writeString(productName);
		parcel.writeString(productId);
		parcel.writeDouble(amount);
		parcel.writeString(currency);
		parcel.writeString(channelName);
		parcel.writeString(prineviaOrderId);
		parcel.writeString(country);
		parcel.writeString(itemValue);
		parcel.writeString(categoryType);
	}

	/**
	 * Raw Creator whose untyped overrides delegate to readFromParcel and createArray. The order it
	 * builds starts from the no-arg constructor, so any field not read keeps its initializer
	 * default.
	 */
	public static final Creator<PrineViaOrder> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel parcel) {
			return this.readFromParcel(parcel);
		}

		@Override
		public Object[] newArray(int size) {
			return this.createArray(size);
		}

		public PrineViaOrder readFromParcel(Parcel parcel) {
			PrineViaOrder prineviaOrder = new PrineViaOrder();
			prineviaOrder.orderId = parcel.readString();
			prineviaOrder.productName = parcel.readString();
			prineviaOrder.productId = parcel.readString();
			prineviaOrder.amount = parcel.readDouble();
			prineviaOrder.currency = parcel.readString();
			prineviaOrder.channelName = parcel.readString();
			prineviaOrder.prineviaOrderId = parcel.readString();
			prineviaOrder.country = parcel.readString();
			prineviaOrder.itemValue = parcel.readString();
			prineviaOrder.categoryType = parcel.readString();
			return prineviaOrder;
		}

		public PrineViaOrder[] createArray(int size) {
			return new PrineViaOrder[size];
		}
	};
}
