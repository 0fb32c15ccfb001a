/*
 * Makes the activity's window background transparent, so whatever lies beneath stays visible
 * around its content.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Prepares the payment activity's window: the pay dialog floats over the game behind it.
 */
public class ActivityHelper {

	public static void init(Activity activity) {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
