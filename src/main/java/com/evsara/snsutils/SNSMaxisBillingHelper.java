package com.evsara.snsutils;

import android.app.Activity;

import stubs.services.CarrierBilling;

/**
 * Maxis carrier billing (platform 4): the item's price is charged to the phone bill; a paid charge
 * is credited with the carrier's transaction id.
 */
public class SNSMaxisBillingHelper {

	private static SNSMaxisBillingHelper helper = null;

	private Activity activity = null;

	public static SNSMaxisBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSMaxisBillingHelper();
		}
		return helper;
	}

	public void init(Activity act) {
		activity = act;
	}

	/** Nothing before init; a cancelled charge credits nothing. */
	public void buyItem(String itemID) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (activity == null) {
			mgr.logErrorInfo("maxis billing not started");
			return;
		}
		SNSGameDataListener game = mgr.getGameDataListener();
		String tid = CarrierBilling.charge("maxis", itemID, game.getIAPItemPriceInt(itemID));
		if (tid == null) {
			mgr.logErrorInfo("maxis purchase cancelled: " + itemID);
			return;
		}
		game.onBuyIAPItem(itemID, 0, tid);
	}
}
