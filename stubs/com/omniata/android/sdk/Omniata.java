// Stand-in for the Omniata analytics SDK: records the session and the events it is given, in order.
package com.omniata.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class Omniata {
	// Each call as "kind:args", e.g. "track:om_tutorial {...}"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void initialize(Activity activity, String apiKey, String userId, boolean debug) {
		events.add("initialize:" + apiKey + "," + userId);
	}

	public static void trackLoad(JSONObject params) {
		events.add("trackLoad:" + params);
	}

	public static void trackRevenue(double total, String currencyCode) {
		events.add("trackRevenue:" + total + "," + currencyCode);
	}

	public static void track(String eventType, JSONObject params) {
		events.add("track:" + eventType + " " + params);
	}
}
