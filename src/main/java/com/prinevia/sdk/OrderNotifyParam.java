/*
 * Holds an order id, a PayStatus and an error code, and turns them into a NotifyRequest to send or
 * into JSON to keep. OrderNotifier stores the JSON and reads it back with fromJson.
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A final order status that still has to reach the pay server.
 */
public class OrderNotifyParam {
	private final String orderId;
	private final PayStatus status;
	private final int errorCode;

	public OrderNotifyParam(String orderId, PayStatus status, int errorCode) {
		this.orderId = orderId;
		this.status = status;
		this.errorCode = errorCode;
	}

	NotifyRequest toRequest() {
		return new NotifyRequest(orderId, status, errorCode);
	}

	JSONObject toJson() throws JSONException {
		return toRequest().toJson();
	}

	static OrderNotifyParam fromJson(JSONObject json) {
		// The "status" value must be the name of a PayStatus constant; for any other string
		// valueOf throws IllegalArgumentException.
		return new OrderNotifyParam(json.optString("orderId"), PayStatus.valueOf(json.optString("status")),
				json.optInt("errorCode"));
	}
}
