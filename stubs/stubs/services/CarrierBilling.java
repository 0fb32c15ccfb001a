// Stand-in for carrier billing (charges to the phone bill): records each charge asked for; cancelled unless a test marks the item paid.
package stubs.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarrierBilling {

	/** Each charge asked for, as "carrier:item:price". */
	public static final List<String> charges = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> paidItems = new ArrayList<String>();
	private static int nextId = 1;

	/** The next charge of this item on this carrier is paid, once. */
	public static synchronized void markPaid(String carrier, String item) {
		paidItems.add(carrier + ":" + item);
	}

	public static synchronized void reset() {
		charges.clear();
		paidItems.clear();
	}

	/** The carrier's confirm screen: a transaction id when paid, null when cancelled. */
	public static synchronized String charge(String carrier, String item, int price) {
		charges.add(carrier + ":" + item + ":" + price);
		if (!paidItems.remove(carrier + ":" + item))
			return null;
		return carrier + "-" + (nextId++);
	}
}
