/*
 * Runs two server loads one after another by nesting their completion callbacks.
 * SNSServerHelper.loadFinished advances the start chain only after the second load reports back.
 */
package com.evsara.snsutils;

/**
 * The start's sync step (SNSServerHelper.STATE_LOAD_ITEMS): loads the item files and the notices
 * from the game server, then goes on with SNSServerHelper's load chain, also when they fail.
 */
public class BubbleServiceHelper {

	private static BubbleServiceHelper sHelper = null;

	public static BubbleServiceHelper getBubbleServiceHelper() {
		if (sHelper == null) {
			sHelper = new BubbleServiceHelper();
		}
		return sHelper;
	}

	public void startSyncWithServer() {
		// Notices are requested only once the item load's callback runs.
		SNSLoadItemsRequest.getSNSLoadItemsRequest().load(null, new Runnable() {
			public void run() {
				SNSNoticeInfoRequest.getSNSNoticeInfoRequest().load(new Runnable() {
					public void run() {
						SNSServerHelper.getHelper().loadFinished();
					}
				});
			}
		});
	}
}
