/*
 * Reads the pay server's order status code and paid amount from a data object, and turns the code
 * into an OrderStatus only when it is asked for.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.channel.mironix.PrineViaActivity.OrderStatus;

import org.json.JSONObject;

/**
 * The pay server's status of an order, and the amount paid for it.
 */
public class NotifyResponse {
	private final int orderStatus;
	private final String amount;

	NotifyResponse(JSONObject data) {
		// Missing keys read as 0 and as an empty string.
		orderStatus = data.optInt("orderStatus");
		amount = data.optString("amount");
	}

	public OrderStatus getOrderStatus() {
		return OrderStatus.fromCode(orderStatus);
	}

	public String getAmount() {
		return amount;
	}
}
