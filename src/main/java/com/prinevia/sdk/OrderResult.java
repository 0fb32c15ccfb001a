/*
 * Reads the pay server's answer to an order: whether the order was added, its id and security
 * code, and an error code that getError maps to an ErrorCode.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.pay.PrineVia.ErrorCode;

import org.json.JSONObject;

/**
 * The pay server's answer to an order: its id and security code, or why it was refused.
 */
public class OrderResult {
	private final boolean orderAdded;
	private final int errorCode;
	private final String orderId;
	private final String securityCode;

	OrderResult(JSONObject data) {
		orderAdded = data.optBoolean("added");
		errorCode = data.optInt("errorCode");
		orderId = data.optString("orderId");
		securityCode = data.optString("securityCode");
	}

	public boolean isOrderAdded() {
		return orderAdded;
	}

	public ErrorCode getError() {
		// Scans every ErrorCode for a matching code. An absent errorCode reads as 0 and matches
		// whichever ErrorCode has code 0, if there is one; any unmatched value gives
		// UNKNOWN_ERROR.
		for (ErrorCode code : ErrorCode.values())
			if (code.getErrorCode() == errorCode)
				return code;
		return ErrorCode.UNKNOWN_ERROR;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSecurityCode() {
		return securityCode;
	}
}
