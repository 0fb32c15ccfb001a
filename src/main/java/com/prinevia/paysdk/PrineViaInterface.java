/*
 * Checks that an activity was given, then stores the chosen environment on the PrineVia singleton;
 * a null environment is stored as is.
 */
package com.prinevia.paysdk;

import android.app.Activity;

import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.sdk.ArgumentChecker;

/**
 * Entry point the game calls once before it uses the pay SDK.
 */
public class PrineViaInterface {

	public static void init(Activity activity, Environment environment) {
		ArgumentChecker.checkNotNull(activity, "PrineViaInterface init Activity");
		PrineVia.getInstance().setEnvironment(environment);
	}
}
