/*
 * Filter for SmsReceiver: skip() is true for every SMS whose sender differs from the given MSISDN,
 * so only that exact sender's messages are kept.
 */
package com.mironix.android.rt.impl.broadcast.skipconditions;

import com.mironix.android.rt.impl.broadcast.SmsItem;

/**
 * Lets only SMS from one sender through.
 */
public class MsisdnSkipCondition {

	private final String msisdn;

	public MsisdnSkipCondition(String pMsisdn) {
		msisdn = pMsisdn;
	}

	public boolean skip(SmsItem pItem) {
		return !msisdn.equals(pItem.getAddress());
	}
}
