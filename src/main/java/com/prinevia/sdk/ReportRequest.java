/*
 * Wraps the given reports into {"orders":[...]}. The map keys are not sent, only each report's own
 * orderId.
 */
package com.prinevia.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the pay server for the status of the kept orders.
 */
public class ReportRequest {
	private final Map<String, OrderReport> reports;

	public ReportRequest(Map<String, OrderReport> reports) {
		this.reports = reports;
	}

	JSONObject toJson() throws JSONException {
		JSONArray orders = new JSONArray();
		// Orders follow the map's iteration order.
		for (OrderReport report : reports.values())
			orders.put(report.toJson());
		return new JSONObject().put("orders", orders);
	}
}
