/*
 * Receives WeChat's callback intent. onCreate builds the API with the app id from the system info
 * value kWeiXinAppID and lets it dispatch the intent to onReq or onResp. The activity then
 * finishes at once, and both callbacks log and forward to the shared WeiXinHelper.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.os.Bundle;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.WeiXinHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat opens (the package's wxapi.WXEntryActivity) to hand back a request or
 * response: it passes them to WeiXinHelper, as the game activity does, and closes.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = SNSConfigManager.getConfigManager().getSystemInfoValue("kWeiXinAppID");
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
		api.handleIntent(getIntent(), this);
		// Finishing right after handleIntent returns closes the activity without a layout ever
		// being set.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onReq()");
		WeiXinHelper.getHelper().onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onResp()");
		WeiXinHelper.getHelper().onResp(resp);
	}
}
