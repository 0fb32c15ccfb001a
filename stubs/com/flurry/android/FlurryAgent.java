// Stand-in for the Flurry analytics agent: records the sessions it is given, in order.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {
	// Each call as "kind:args", e.g. "onStartSession:APIKEY"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
		events.add("onStartSession:" + apiKey);
	}

	public static void onEndSession(Context context) {
		events.add("onEndSession");
	}
}
