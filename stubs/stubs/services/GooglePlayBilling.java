// Stand-in for Google Play in-app billing: the store's prices and purchases in memory; a purchase is cancelled unless a test marks its SKU paid.
package stubs.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GooglePlayBilling {

	public static class Purchase {
		public final String orderId, sku;

		Purchase(String orderId, String sku) {
			this.orderId = orderId;
			this.sku = sku;
		}
	}

	private static final Map<String, String> prices = new HashMap<String, String>();
	private static final List<String> paidSkus = new ArrayList<String>();
	// paid and not yet consumed
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static int nextId = 1;

	/** The store's price text for a SKU, e.g. "$0.99". */
	public static synchronized void setPrice(String sku, String price) {
		prices.put(sku, price);
	}

	/** The next purchase of this SKU is paid, once. */
	public static synchronized void markPaid(String sku) {
		paidSkus.add(sku);
	}

	public static synchronized void reset() {
		prices.clear();
		paidSkus.clear();
		owned.clear();
	}

	// ---- the client's calls

	/** Null for a SKU the store does not list. */
	public static synchronized String getPrice(String sku) {
		return prices.get(sku);
	}

	/** The purchase screen: the paid purchase, or null when the user cancels. */
	public static synchronized Purchase purchase(String sku) {
		// Only markPaid decides the outcome here, so a SKU with no price, or one still owned, can
		// be bought, unlike Google Play, which answers item unavailable or item already owned.
		if (!paidSkus.remove(sku))
			return null;
		Purchase p = new Purchase("GPA." + (nextId++), sku);
		owned.add(p);
		return p;
	}

	/** Paid purchases not yet consumed. */
	public static synchronized List<Purchase> getOwned() {
		return new ArrayList<Purchase>(owned);
	}

	public static synchronized boolean consume(String orderId) {
		for (Purchase p : owned) {
			if (p.orderId.equals(orderId))
				return owned.remove(p);
		}
		return false;
	}
}
