/*
 * Each instance posts one payment report and is its own response handler, so it carries the
 * listener, receipt and transaction id from start to the callback. start stores the tid that is
 * used as a fallback when the server's answer has none.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Reports a payment to the game server (paymentSend.php). The answer
 * {"success":1,"verified":0|1,"tid":"..."} goes to the listener's onVerifySuccess, whether the
 * server has the payment as paid; a failed request or another answer to onVerifyFailed.
 */
public class SNSPaymentSendRequest extends AsyncHttpResponseHandler {

	private SNSPaymentSendListener listener;
	private String receipt;
	/**
	 * Set by start; onSuccess passes it on when the answer has no tid field.
	 */
	private String tid = null;

	public SNSPaymentSendRequest(SNSPaymentSendListener listener, String receipt) {
		this.listener = listener;
		this.receipt = receipt;
	}

	public void start(String itemID, String tid, int price) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		this.tid = tid;
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("itemID", itemID);
		params.put("tid", tid);
		params.put("price", String.valueOf(price));
		params.put("receipt", receipt);
		params.put("clientVer", mgr.getPackageVersion());
		String urlpath = mgr.getGameServerURL() + "paymentSend.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, this);
	}

	@Override
	public void onSuccess(String content) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(content);
		} catch (Exception e) {
			SNSConfigManager.getConfigManager().logErrorInfo("invalid response of paymentSend: " + content);
		}
		// For example, {"success":1,"verified":0} calls onVerifySuccess(false, tid). A parse
		// failure leaves obj null and sends the raw body to onVerifyFailed.
		if (obj != null && obj.optInt("success") == 1) {
			listener.onVerifySuccess(obj.optInt("verified") == 1, obj.optString("tid", tid));
		} else {
			// When success is not 1, the server's error field is passed on, or the raw body if
			// that field is absent.
			listener.onVerifyFailed(obj == null ? content : obj.optString("error", content));
		}
	}

	@Override
	public void onFailure(Throwable e, String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request paymentSend.php:" + content);
		// The error id is the throwable's string form, or "null" when there is none.
		listener.onVerifyFailed(String.valueOf(e));
	}
}
