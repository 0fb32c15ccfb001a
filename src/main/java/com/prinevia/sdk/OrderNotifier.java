/*
 * Keeps notify parameters in shared preferences as one JSON array. save appends to the array under
 * a static lock; resend takes the whole array and clears it under the same lock, then sends each
 * entry, and an entry whose send fails goes back in through save.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the final notifications that did not reach the pay server, and sends them again (from
 * RecordManager.flush) until the server takes them.
 */
public class OrderNotifier {
	private static final String PREFS = "prinevia_notifies";
	private static final String KEY = "notifies";
	/**
	 * Static, so every instance guards the same stored array; callers create a new OrderNotifier
	 * each time.
	 */
	private static final Object lock = new Object();

	private final Context context;

	public OrderNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	public void save(OrderNotifyParam param) {
		synchronized (lock) {
			JSONArray kept = load();
			try {
				kept.put(param.toJson());
			} catch (JSONException e) {
				// A parameter that cannot be serialized is dropped and the stored array is left
				// unchanged.
				return;
			}
			prefs().edit().putString(KEY, kept.toString()).commit();
		}
	}

	/** Sends every kept notification once more; those that fail again are kept again. */
	void resend() {
		JSONArray kept;
		synchronized (lock) {
			kept = load();
			// Clearing before the sends start means entries that failed sends save again are not
			// wiped out by this resend.
			prefs().edit().remove(KEY).commit();
		}
		for (int i = 0; i < kept.length(); i++) {
			final OrderNotifyParam param = OrderNotifyParam.fromJson(kept.optJSONObject(i));
			new NotifyTask(context) {
				@Override
				protected void onError(NotifyError error) {
					save(param);
				}
			}.execute(param.toRequest());
		}
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs().getString(KEY, "[]"));
		} catch (JSONException e) {
			// Stored text that does not parse counts as an empty list, so the next save overwrites
			// it.
			return new JSONArray();
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
