/*
 * Bundles the app id, an extra string and the events drained from EventTracker into one JSON
 * object and posts it to the pay server's stat path through an anonymous PayServerTask.
 */
package com.prinevia.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the events EventTracker collected to the pay server, under the app id.
 */
public class StatisticsReporter {
	private static final StatisticsReporter instance = new StatisticsReporter();

	public static StatisticsReporter getInstance() {
		return instance;
	}

	public void report(Context context, String appId, String extra) {
		JSONObject statistics;
		try {
			statistics = new JSONObject().put("appId", appId).put("extra", extra)
					.put("events", EventTracker.getInstance().drain());
		} catch (JSONException e) {
			// If the bundle cannot be built, nothing is sent.
			return;
		}
		// Uses the application context so the pending request does not hold an activity; no
		// callback is overridden, so the result and any error are ignored.
		new PayServerTask<JSONObject, JSONObject>(context.getApplicationContext(), "stat") {
			@Override
			protected JSONObject toJson(JSONObject request) {
				return request;
			}

			@Override
			protected JSONObject parse(JSONObject data) {
				return data;
			}
		}.execute(statistics);
	}
}
