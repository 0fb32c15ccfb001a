// Stand-in for Amazon's in-app purchasing (v1): a billing stand-in; a purchase fails unless a test marks its SKU paid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PurchasingManager {

	/** SKUs asked for, in order. */
	public static final List<String> requestedSkus = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> paidSkus = new ArrayList<String>();
	private static BasePurchasingObserver observer = null;
	private static String userId = null;
	private static int nextId = 1;

	/** The signed-in store user; none (null) until a test sets one. */
	public static synchronized void setUserId(String id) {
		userId = id;
	}

	/** The next purchase of this SKU is paid, once. */
	public static synchronized void markPaid(String sku) {
		paidSkus.add(sku);
	}

	public static synchronized void reset() {
		requestedSkus.clear();
		paidSkus.clear();
		observer = null;
		userId = null;
	}

	public static synchronized void registerObserver(final BasePurchasingObserver obs) {
		observer = obs;
		deliver(new Runnable() {
			public void run() {
				obs.onSdkAvailable(true);
			}
		});
	}

	public static synchronized String initiateGetUserIdRequest() {
		final String requestId = "user-" + (nextId++);
		final GetUserIdResponse response = new GetUserIdResponse(requestId, userId != null
				? GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL : GetUserIdResponse.GetUserIdRequestStatus.FAILED, userId);
		final BasePurchasingObserver obs = observer;
		if (obs != null) {
			deliver(new Runnable() {
				public void run() {
					obs.onGetUserIdResponse(response);
				}
			});
		}
		return requestId;
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		final String requestId = "purchase-" + (nextId++);
		requestedSkus.add(sku);
		final PurchaseResponse response;
		if (paidSkus.remove(sku))
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
					new Receipt(sku, "token-" + requestId));
		else
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		final BasePurchasingObserver obs = observer;
		if (obs != null) {
			deliver(new Runnable() {
				public void run() {
					obs.onPurchaseResponse(response);
				}
			});
		}
		return requestId;
	}

	// The store answers later, on the main thread.
	private static void deliver(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
