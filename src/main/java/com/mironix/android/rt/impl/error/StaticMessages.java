/*
 * Maps the known payment error codes to fixed English texts for the merchant callback; the table
 * is filled once when the class loads and only read afterwards.
 */
package com.mironix.android.rt.impl.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed English texts for the error codes handed to the merchant in the payment result.
 */
public class StaticMessages {

	private static final Map<Long, String> MESSAGES = new HashMap<Long, String>();

	static {
		MESSAGES.put(10210111L, "The payment was canceled by the user.");
		MESSAGES.put(20090101L, "The payment is not configured for this button or country.");
		MESSAGES.put(20090127L, "Payments are not available in this mobile network.");
		MESSAGES.put(20090801L, "An internal error occurred.");
		MESSAGES.put(20090802L, "No internet connection, but the payment mode needs one.");
		MESSAGES.put(20090803L, "Sending the payment SMS failed.");
		MESSAGES.put(20090804L, "No SIM card or SIM card not ready.");
	}

	private StaticMessages() {
	}

	public static String getStaticErrorMessageForMerchantCallback(long pErrorCode) {
		String message = MESSAGES.get(pErrorCode);
		// Unknown codes get a generic text carrying the number, e.g. 42 gives "Payment error 42.".
		return message != null ? message : "Payment error " + pErrorCode + ".";
	}
}
