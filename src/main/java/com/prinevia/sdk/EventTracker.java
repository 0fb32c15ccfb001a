/*
 * A process-wide event buffer. track appends under the instance lock. drain turns the buffer into
 * a JSON array of type, value and time and then clears it. Both methods share that lock, so no
 * event falls between a drain's copy and its clear.
 */
package com.prinevia.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the SDK's usage events until StatisticsReporter sends them.
 */
public class EventTracker {
	private static final EventTracker instance = new EventTracker();

	private final List<TrackEvent> events = new ArrayList<TrackEvent>();

	public static EventTracker getInstance() {
		return instance;
	}

	public synchronized void track(TrackEvent event) {
		events.add(event);
	}

	/** Hands out the collected events and forgets them. */
	synchronized JSONArray drain() throws JSONException {
		JSONArray array = new JSONArray();
		for (TrackEvent event : events)
			array.put(new JSONObject().put("type", event.type).put("value", event.value).put("time", event.time));
		events.clear();
		return array;
	}

	/** One event: its type (6 pay dialog shown, 10 order failed) and a value. */
	public static class TrackEvent {
		private final int type;
		private final String value;
		/**
		 * Stamped in epoch milliseconds when the event is constructed, not when it is tracked or
		 * sent.
		 */
		private final long time = System.currentTimeMillis();

		public TrackEvent(int type, String value) {
			this.type = type;
			this.value = value;
		}
	}
}
