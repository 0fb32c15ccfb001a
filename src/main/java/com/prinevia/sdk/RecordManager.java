/*
 * Holds order reports in memory, keyed by order id, and persists them as one JSON array in shared
 * preferences. The map is loaded on first use; addReport saves at once, while remove only changes
 * memory until save or stop writes it out. flush resends the kept notifications through
 * OrderNotifier only between setEnabled(true) and stop.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the order reports (by order id) that PrineViaService reports to the pay server until it
 * settles them; flush sends the kept notifications again while enabled.
 */
public class RecordManager {
	private static final String PREFS = "prinevia_records";
	private static final String KEY = "reports";
	/**
	 * One instance per process, built on the application context of the first caller.
	 */
	private static RecordManager instance;

	private final Context context;
	/**
	 * Null until the first getOrderReports call, which every other access triggers first.
	 */
	private Map<String, OrderReport> reports;
	/**
	 * False at start, so flush does nothing until setEnabled(true).
	 */
	private boolean enabled;

	private RecordManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RecordManager getInstance(Context context) {
		if (instance == null)
			instance = new RecordManager(context);
		return instance;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** A copy of the kept reports, read from storage on first use. */
	public synchronized Map<String, OrderReport> getOrderReports() {
		if (reports == null) {
			reports = new HashMap<String, OrderReport>();
			try {
				JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
				for (int i = 0; i < array.length(); i++) {
					OrderReport report = OrderReport.fromJson(array.getJSONObject(i));
					// A duplicate order id keeps the last entry; a parse error stops loading but
					// keeps the entries read before it.
					reports.put(report.getOrderId(), report);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returns a copy so callers can iterate it while reports change.
		return new HashMap<String, OrderReport>(reports);
	}

	public synchronized void addReport(OrderReport report) {
		getOrderReports();
		reports.put(report.getOrderId(), report);
		save();
	}

	public synchronized void remove(String orderId) {
		getOrderReports();
		// Not saved here; the removal reaches storage only with the next save, addReport or stop.
		reports.remove(orderId);
	}

	public synchronized void save() {
		// If nothing was ever loaded there is nothing to write, and storage stays as it is.
		if (reports == null)
			return;
		JSONArray array = new JSONArray();
		try {
			for (OrderReport report : reports.values())
				array.put(report.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		prefs().edit().putString(KEY, array.toString()).commit();
	}

	public synchronized void flush() {
		if (enabled)
			new OrderNotifier(context).resend();
	}

	public synchronized void stop() {
		// Saves before disabling, so pending removals are written.
		save();
		enabled = false;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
