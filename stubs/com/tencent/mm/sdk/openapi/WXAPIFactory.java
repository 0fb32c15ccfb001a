// Stand-in for WeChat's old SDK: makes API handles; the WeChat side (installed or not, what it received, its answer) is set and read by tests here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

	static final String EXTRA_TRANSACTION = "wx_transaction";

	/** Whether the WeChat app is on this device; false until a test says so. */
	public static volatile boolean appInstalled = false;
	/** App ids registered with WeChat, in order. */
	public static final List<String> registeredApps = Collections.synchronizedList(new ArrayList<String>());
	/** Requests WeChat received, in order. */
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());
	/** Times the WeChat app was opened. */
	public static volatile int openCount = 0;
	private static BaseResp pendingResp = null;

	/** WeChat's answer: the next handleIntent hands it to its handler, once. */
	public static synchronized void setResponse(BaseResp resp) {
		pendingResp = resp;
	}

	private static synchronized BaseResp takeResponse() {
		BaseResp resp = pendingResp;
		pendingResp = null;
		return resp;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	private static class WXApi implements IWXAPI {
		private String appId;

		WXApi(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String id) {
			if (id == null || id.length() == 0)
				return false;
			appId = id;
			registeredApps.add(id);
			return true;
		}

		public boolean isWXAppInstalled() {
			return appInstalled;
		}

		public boolean openWXApp() {
			if (!appInstalled)
				return false;
			openCount++;
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (!appInstalled || appId == null || appId.length() == 0 || req == null)
				return false;
			sentRequests.add(req);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null)
				return false;
			BaseResp resp = takeResponse();
			if (resp == null)
				return false;
			synchronized (sentRequests) {
				if (resp.transaction == null && !sentRequests.isEmpty())
					resp.transaction = sentRequests.get(sentRequests.size() - 1).transaction;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
