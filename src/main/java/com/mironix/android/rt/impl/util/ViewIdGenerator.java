package com.mironix.android.rt.impl.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

	private ViewIdGenerator() {
	}

	private static final AtomicInteger NEXT_GENERATED_ID = new AtomicInteger(1);

	/**
	 * Generate a value suitable for use in View.setId(int). This value will
	 * not collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = NEXT_GENERATED_ID.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range
			// under that.
			int newValue = result + 1;
			// For example, if 0x00FFFFFF is handed out, the stored next value becomes 1. Ids
			// repeat after 16,777,215 calls.
			if (newValue > 0x00FFFFFF) {
				newValue = 1; // Roll over to 1, not 0.
			}
			// If another thread advanced the counter first, the loop retries. Each result is
			// therefore handed out once per cycle.
			if (NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

}
