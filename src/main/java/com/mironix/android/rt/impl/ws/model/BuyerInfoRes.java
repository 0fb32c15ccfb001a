/*
 * Holds the in-app purchase id returned for submitted buyer information, and toString prints it.
 */
package com.mironix.android.rt.impl.ws.model;

/**
 * The server's receipt for submitted buyer information.
 */
public class BuyerInfoRes {

	private String inapppurchaseid;

	@Override
	public String toString() {
		return "BuyerInfoRes{inapppurchaseid=" + inapppurchaseid + "}";
	}
}
