/*
 * Holds the service id and secret read from a service/info answer; missing keys read as empty
 * strings.
 */
package com.prinevia.sdk;

import org.json.JSONObject;

public class ServiceInfo {
	private final String serviceId;
	private final String secret;

	ServiceInfo(JSONObject data) {
		serviceId = data.optString("serviceId");
		secret = data.optString("secret");
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getSecret() {
		return secret;
	}
}
