/*
 * Charges through the carrier service named at construction. init must hand it an activity before
 * buyItem does anything, and the price comes from the game data listener.
 */
package com.evsara.snsutils;

import android.app.Activity;

import stubs.services.CarrierBilling;

/**
 * Carrier billing: the item's price is charged to the phone bill; a paid charge is credited with
 * the carrier's transaction id.
 */
public class SNSCarrierBillingHelper {

	private final String carrier;
	private Activity activity = null;

	SNSCarrierBillingHelper(String carrier) {
		this.carrier = carrier;
	}

	public void init(Activity act) {
		activity = act;
	}

	/** Nothing before init; a cancelled charge credits nothing. */
	public void buyItem(String itemID) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (activity == null) {
			mgr.logErrorInfo(carrier + " billing not started");
			return;
		}
		SNSGameDataListener game = mgr.getGameDataListener();
		// The price is the game's integer price of the item, and the returned transaction id is
		// passed to onBuyIAPItem as its receipt.
		String tid = CarrierBilling.charge(carrier, itemID, game.getIAPItemPriceInt(itemID));
		if (tid == null) {
			mgr.logErrorInfo(carrier + " purchase cancelled: " + itemID);
			return;
		}
		game.onBuyIAPItem(itemID, 0, tid);
	}
}
