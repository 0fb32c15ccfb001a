/*
 * Lazily created singleton of the carrier billing helper, set up only by passing its carrier
 * identifier to the base class.
 */
package com.evsara.snsutils;

/**
 * Parbat carrier billing in Thailand (platform 9).
 */
public class SNSParbatThaiBillingHelper extends SNSCarrierBillingHelper {

	private static SNSParbatThaiBillingHelper helper = null;

	private SNSParbatThaiBillingHelper() {
		super("parbat-th");
	}

	public static SNSParbatThaiBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSParbatThaiBillingHelper();
		}
		return helper;
	}
}
