/*
 * Carries one order's id, channel, country, report state, product, amount and currency as strings,
 * and converts them to and from JSON for RecordManager's storage and for ReportRequest.
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order whose end is not settled with the pay server; kept by RecordManager and reported by
 * PrineViaService until the server settles it.
 */
public class OrderReport {
	private String orderId;
	private String channelName;
	private String country;
	private String reportState;
	private String productName;
	private String amount;
	private String currency;

	/**
	 * The empty constructor is paired with the setters; country has no setter and stays null
	 * unless the full constructor sets it.
	 */
	public OrderReport() {
	}

	public OrderReport(String orderId, String channelName, String country, String reportState, String productName,
			String amount, String currency) {
		this.orderId = orderId;
		this.channelName = channelName;
		this.country = country;
		this.reportState = reportState;
		this.productName = productName;
		this.amount = amount;
		this.currency = currency;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setReportState(String reportState) {
		this.reportState = reportState;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	JSONObject toJson() throws JSONException {
		// orderId is written with put and the other fields with putOpt, which skips a field whose
		// value is null.
		return new JSONObject().put("orderId", orderId).putOpt("channelName", channelName).putOpt("country", country)
				.putOpt("reportState", reportState).putOpt("productName", productName).putOpt("amount", amount)
				.putOpt("currency", currency);
	}

	static OrderReport fromJson(JSONObject json) {
		// optString turns a missing field into an empty string, so a null field written out by
		// toJson comes back as "" rather than null.
		return new OrderReport(json.optString("orderId"), json.optString("channelName"), json.optString("country"),
				json.optString("reportState"), json.optString("productName"), json.optString("amount"),
				json.optString("currency"));
	}
}
