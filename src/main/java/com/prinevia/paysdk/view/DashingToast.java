/*
 * Shows a short toast; the one-argument form looks up the SDK's generic payment error text by
 * resource name.
 */
package com.prinevia.paysdk.view;

import android.content.Context;
import android.widget.Toast;

import com.prinevia.sdk.ResourceUtils;

/**
 * Short toasts for payment errors.
 */
public class DashingToast {

	public static void showError(Context context) {
		showError(context, ResourceUtils.getString(context, "com_mobogenie_paysdk_payment_error"));
	}

	public static void showError(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
