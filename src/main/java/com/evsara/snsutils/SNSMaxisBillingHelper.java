/*
 * A lazily created singleton of the carrier billing base, bound to the name "maxis" through its
 * private constructor.
 */
package com.evsara.snsutils;

/**
 * Maxis carrier billing (platform 4).
 */
public class SNSMaxisBillingHelper extends SNSCarrierBillingHelper {

	private static SNSMaxisBillingHelper helper = null;

	private SNSMaxisBillingHelper() {
		super("maxis");
	}

	public static SNSMaxisBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSMaxisBillingHelper();
		}
		return helper;
	}
}
