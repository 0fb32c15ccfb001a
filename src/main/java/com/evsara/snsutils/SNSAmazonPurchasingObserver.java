/*
 * Receives the store's callbacks for the activity it is built with. It reads that activity's
 * stored request ids and IAP prefix, and credits purchases through the game data listener of
 * SNSConfigManager.
 */
package com.evsara.snsutils;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.evsara.apphelper.AppBaseActivity;

/**
 * Amazon's answers (platform 1) for the game activity: the store user becomes the activity's
 * current user; a paid purchase of a request the activity stored is credited to the game, with the
 * package prefix taken off its SKU.
 */
public class SNSAmazonPurchasingObserver extends BasePurchasingObserver {

	private final AppBaseActivity activity;

	public SNSAmazonPurchasingObserver(AppBaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			activity.setCurrentUser(response.getUserId());
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String requestId = response.getRequestId();
		// Removing the id checks that the activity made this request and keeps a repeated answer
		// from being credited twice. The id is dropped before the status check, so a failed answer
		// also consumes it.
		if (activity.getRequestIDs() == null || activity.getRequestIDs().remove(requestId) == null) {
			mgr.logErrorInfo("amazon purchase of an unknown request: " + requestId);
			return;
		}
		if (response.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			mgr.logErrorInfo("amazon purchase not paid: " + requestId);
			return;
		}
		String sku = response.getReceipt().getSku();
		String prefix = activity.getIAPPrefix();
		// Example: SKU com.game.gold1 with prefix com.game. gives gold1, and a SKU without the
		// prefix passes as it is.
		String itemID = sku.startsWith(prefix) ? sku.substring(prefix.length()) : sku;
		mgr.getGameDataListener().onBuyIAPItem(itemID, 0, response.getReceipt().getPurchaseToken());
	}
}
