/*
 * Holds an order id, status and error code fixed at construction, plus optional card details;
 * toJson sends the status by its enum name.
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the pay server an order's status (INPROGRESS asks for the server's own status). A card
 * channel also sends the card the user entered.
 */
public class NotifyRequest {
	private final String orderId;
	private final PayStatus status;
	private final int errorCode;
	private String cardNumber;
	private String cardPin;

	public NotifyRequest(String orderId, PayStatus status, int errorCode) {
		this.orderId = orderId;
		this.status = status;
		this.errorCode = errorCode;
	}

	public PayStatus getStatus() {
		return status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setCard(String cardNumber, String cardPin) {
		this.cardNumber = cardNumber;
		this.cardPin = cardPin;
	}

	JSONObject toJson() throws JSONException {
		// putOpt skips null values, so the card fields are sent only after setCard with non-null
		// values.
		return new JSONObject().put("orderId", orderId).put("status", status.name()).put("errorCode", errorCode)
				.putOpt("cardNumber", cardNumber).putOpt("cardPin", cardPin);
	}
}
