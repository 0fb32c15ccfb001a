/*
 * Serializes a country and service code into the body of a service/info request, under the keys
 * "country" and "serviceCode".
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the pay server for the Fortumo service of a country and service code.
 */
public class ServiceInfoRequest {
	private final String country;
	private final String serviceCode;

	public ServiceInfoRequest(String country, String serviceCode) {
		this.country = country;
		this.serviceCode = serviceCode;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("country", country).put("serviceCode", serviceCode);
	}
}
