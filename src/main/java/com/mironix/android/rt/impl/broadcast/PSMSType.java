/*
 * The two SMS billing directions a result's billing field can report.
 */
package com.mironix.android.rt.impl.broadcast;

/**
 * How a tariff bills: MT by the confirmation SMS the buyer receives, MO by the SMS the buyer sends.
 */
public enum PSMSType {
	MT, MO
}
