/*
 * Reads status and url with optString, so a missing field never throws.
 */
package com.prinevia.sdk;

import org.json.JSONObject;

/**
 * AstroPay's answer: status "OK" and the URL of the card payment page.
 */
public class AstroPayResponse {
	private final String status;
	private final String url;

	AstroPayResponse(JSONObject data) {
		status = data.optString("status");
		url = data.optString("url");
	}

	public String getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
