/*
 * Lists how a payment may be started; ByButtonId is the only constant.
 */
package com.mironix.android.rt.impl.model.enums;

public enum StartOption {
	ByButtonId
}
