/*
 * Settles Play billing through a lazily created singleton. startGoogleBillingService must run
 * first, because it records the activity that every other method checks, and it settles owned
 * purchases right away. Both a new purchase and an inventory query end in credit, which reports
 * the item to the game before consuming it. If the app stops between those two steps, the purchase
 * stays owned and comes back at the next query. It is then recognised by its order id in the
 * stored transaction list, so it is consumed without being credited twice.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import stubs.services.GooglePlayBilling;

/**
 * Google Play in-app billing (platform 0). A paid purchase is credited to the game with its order
 * id as the transaction id, then consumed; purchases paid but not yet consumed are credited when
 * the inventory is queried.
 */
public class SNSGoogleBillingHelper {

	private static SNSGoogleBillingHelper helper = null;

	private Activity activity = null;

	public static SNSGoogleBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSGoogleBillingHelper();
		}
		return helper;
	}

	public void startGoogleBillingService(Activity act) {
		activity = act;
		queryInventory();
	}

	/** The store's price text of the item; null before the service is started or for an item it does not list. */
	public String getItemPrice(String itemID) {
		// Returns null without asking the store until the activity has been recorded.
		return activity == null ? null : GooglePlayBilling.getPrice(itemID);
	}

	/**
	 * Opens the store's purchase for the item; a cancelled purchase credits nothing.
	 *
	 * @throws IllegalStateException before startGoogleBillingService
	 */
	public void buyItem(String itemID) {
		if (activity == null) {
			throw new IllegalStateException("billing service not started");
		}
		GooglePlayBilling.Purchase p = GooglePlayBilling.purchase(itemID);
		if (p == null) {
			SNSConfigManager.getConfigManager().logErrorInfo("purchase cancelled: " + itemID);
			return;
		}
		credit(p);
	}

	/** Credits the purchases that were paid and not yet consumed; one the game already holds is only consumed. */
	public void queryInventory() {
		if (activity == null) {
			return;
		}
		ArrayList<String> credited = SNSConfigManager.getConfigManager().getGameDataListener().getStoredTransactionIDList();
		for (GooglePlayBilling.Purchase p : GooglePlayBilling.getOwned()) {
			// A null list counts as nothing credited, so every owned purchase is credited.
			if (credited != null && credited.contains(p.orderId)) {
				GooglePlayBilling.consume(p.orderId);
			} else {
				credit(p);
			}
		}
	}

	private void credit(GooglePlayBilling.Purchase p) {
		// The game is told first, so a consume that never happens leaves the purchase for
		// queryInventory rather than losing it.
		SNSConfigManager.getConfigManager().getGameDataListener().onBuyIAPItem(p.sku, 0, p.orderId);
		GooglePlayBilling.consume(p.orderId);
	}

	/**
	 * The store stand-in answers a purchase at once, so no activity result belongs to it; answers
	 * whether the result was the store's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
