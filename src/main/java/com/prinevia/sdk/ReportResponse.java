/*
 * Reads the "items" array of a report answer into ReportItem objects. Each item keeps its raw JSON
 * and reads a field only when its getter is called.
 */
package com.prinevia.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay server's answer to a report: one item per known order, its status in channelType
 * (0 open, 1 failed, 2 paid).
 */
public class ReportResponse {
	private final Data data;

	ReportResponse(JSONObject json) {
		// A missing "items" array gives an empty list.
		data = new Data(json.optJSONArray("items"));
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private final List<ReportItem> items = new ArrayList<ReportItem>();

		Data(JSONArray array) {
			for (int i = 0; array != null && i < array.length(); i++)
				items.add(new ReportItem(array.optJSONObject(i)));
		}

		public List<ReportItem> getItems() {
			return items;
		}
	}

	public static class ReportItem {
		private final JSONObject json;

		ReportItem(JSONObject json) {
			this.json = json;
		}

		public double getAmount() {
			// A missing or non-numeric amount gives 0.
			return json.optDouble("amount", 0);
		}

		public String getChannelName() {
			return json.optString("channelName");
		}

		public String getCountry() {
			return json.optString("country");
		}

		public String getCurrency() {
			return json.optString("currency");
		}

		public String getPrineviaOrderId() {
			return json.optString("prineviaOrderId");
		}

		public String getOrderId() {
			return json.optString("orderId");
		}

		public String getProductName() {
			return json.optString("productName");
		}

		public String getCategoryType() {
			return json.optString("categoryType");
		}

		public String getItemValue() {
			return json.optString("itemValue");
		}

		public int getChannelType() {
			// A missing channelType reads as 0, the open state.
			return json.optInt("channelType");
		}
	}
}
