// Stand-in for Google Analytics v2's EasyTracker: records the activity starts and stops it is given, in order.
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyTracker {
	// Each call as "kind:activity class", e.g. "activityStart:GameActivity"
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
		events.add("activityStart:" + (activity == null ? null : activity.getClass().getSimpleName()));
	}

	public void activityStop(Activity activity) {
		events.add("activityStop:" + (activity == null ? null : activity.getClass().getSimpleName()));
	}
}
