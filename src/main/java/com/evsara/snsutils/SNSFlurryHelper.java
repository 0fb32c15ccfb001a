package com.evsara.snsutils;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

/**
 * Flurry analytics (platform 0): a session runs while the game activity is started (onStart /
 * onStop). The app's Flurry id is the system info's kFlurryCallbackAppID; without it nothing is
 * reported.
 */
public class SNSFlurryHelper extends SNSPluginBase {

	private static SNSFlurryHelper helper = null;

	private Activity activity = null;
	private String appKey = null;

	public static SNSFlurryHelper getHelper() {
		if (helper == null) {
			helper = new SNSFlurryHelper();
		}
		return helper;
	}

	public void initSession(Activity act) {
		activity = act;
		appKey = SNSConfigManager.getConfigManager().getSystemInfoValue("kFlurryCallbackAppID");
	}

	private boolean isReady() {
		return activity != null && appKey != null && appKey.length() > 0;
	}

	public void onStart() {
		if (isReady()) {
			FlurryAgent.onStartSession(activity, appKey);
		}
	}

	public void onStop() {
		if (isReady()) {
			FlurryAgent.onEndSession(activity);
		}
	}

	/**
	 * Back in the foreground. Flurry's offers show nothing in this build (see
	 * SNSServerHelper.showPopupOfferOfType), so there is no offer reward to collect; the check is
	 * only logged.
	 */
	public void getRewards() {
		if (isReady()) {
			SNSConfigManager.getConfigManager().logErrorInfo("flurry rewards: none pending for " + appKey);
		}
	}
}
