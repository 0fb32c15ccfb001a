package com.evsara.snsutils;

import android.app.Activity;

import stubs.services.CarrierBilling;

/**
 * Parbat carrier billing in Thailand (platform 9): the item's price is charged to the phone bill; a paid charge
 * is credited with the carrier's transaction id.
 */
public class SNSParbatThaiBillingHelper extends SNSPluginBase {

	private static SNSParbatThaiBillingHelper helper = null;

	private Activity activity = null;

	public static SNSParbatThaiBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSParbatThaiBillingHelper();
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
			mgr.logErrorInfo("parbat billing not started");
			return;
		}
		SNSGameDataListener game = mgr.getGameDataListener();
		String tid = CarrierBilling.charge("parbat-th", itemID, game.getIAPItemPriceInt(itemID));
		if (tid == null) {
			mgr.logErrorInfo("parbat purchase cancelled: " + itemID);
			return;
		}
		game.onBuyIAPItem(itemID, 0, tid);
	}
}
