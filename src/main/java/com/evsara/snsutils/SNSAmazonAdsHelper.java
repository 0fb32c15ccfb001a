/*
 * Registers with the ads service at most once, through a lazily created shared helper.
 */
package com.evsara.snsutils;

import android.app.Activity;

import stubs.services.AmazonAds;

/**
 * Amazon's mobile ads (platform 1): the app registers once with its key from the system info
 * (kAmazonAdsAppKey); without a key nothing starts.
 */
public class SNSAmazonAdsHelper {

	private static SNSAmazonAdsHelper helper = null;

	private boolean isInit = false;

	public static SNSAmazonAdsHelper getHelper() {
		if (helper == null) {
			helper = new SNSAmazonAdsHelper();
		}
		return helper;
	}

	public void init(Activity act) {
		if (isInit) {
			return;
		}
		String appKey = SNSConfigManager.getConfigManager().getSystemInfoValue("kAmazonAdsAppKey");
		if (appKey == null || appKey.length() == 0) {
			return;
		}
		AmazonAds.register(act.getApplicationContext(), appKey);
		// This is set only after register is called, so a call made while the key is missing
		// leaves a later call free to try again.
		isInit = true;
	}
}
