/*
 * Immutable record of one SMS whose equality is by value over address, body and timestamp, so
 * collections of sent messages compare by content.
 */
package com.mironix.android.rt.impl.broadcast;

/**
 * One SMS sent or received during a payment. Items with the same address, body and time are equal.
 */
public class SmsItem {

	private final String address;
	private final String body;
	private final long timestamp;

	public SmsItem(String pAddress, String pBody, long pTimestamp) {
		address = pAddress;
		body = pBody;
		timestamp = pTimestamp;
	}

	public String getAddress() {
		return address;
	}

	public String getBody() {
		return body;
	}

	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof SmsItem)) {
			return false;
		}
		SmsItem other = (SmsItem) pOther;
		// String.valueOf lets null address or body fields be compared without a separate null
		// check.
		return timestamp == other.timestamp && String.valueOf(address).equals(String.valueOf(other.address))
				&& String.valueOf(body).equals(String.valueOf(other.body));
	}

	@Override
	public int hashCode() {
		// Matches equals, since equal items give the same concatenated text and timestamp; the
		// cast keeps only the timestamp's low 32 bits.
		return (String.valueOf(address) + body).hashCode() + (int) timestamp;
	}

	@Override
	public String toString() {
		return "SmsItem{address=" + address + ", body=" + body + ", timestamp=" + timestamp + "}";
	}
}
