/*
 * Sends a confirmation that a billing TAN arrived by SMS. It builds a request with the TAN, a
 * purchase id generated from context and session, the project id and a checksum, then posts it as
 * JSON on a background task recorded in the shared task list. The controller is a lazily created
 * singleton whose secret is replaced on each getInstance call. The response is only logged, and
 * since no file is cached here, both file-name hooks throw.
 */
package com.mironix.android.rt.impl.ws;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.config.WSUrl;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.tasks.HTTPPostRequestTask;
import com.mironix.android.rt.impl.tasks.IOnRequestExecuted;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.CryptoTool;
import com.mironix.android.rt.impl.util.IdGenerator;
import com.mironix.android.rt.impl.util.JsonParser;
import com.mironix.android.rt.impl.ws.model.ConfirmSmsReceivedReq;

import org.apache.http.client.methods.HttpPost;

public class ConfirmSmsReceivedController<T extends MironixActivity> extends AbstractController
		implements IOnRequestExecuted {

	private static ConfirmSmsReceivedController instance = null;

	private ConfirmSmsReceivedController(String pProjectSecret) {
		super(pProjectSecret);

	}

	/**
	 * Every caller gets the same instance, and each call overwrites its secret, so the last secret
	 * passed in applies to all holders.
	 */
	public static ConfirmSmsReceivedController getInstance(String pProjectSecret) {
		if (instance == null) {
			instance = new ConfirmSmsReceivedController(pProjectSecret);
		} else {
			instance.setProjectSecret(pProjectSecret);

		}
		return instance;
	}

	public <T extends MironixActivity> void confirmSmsReceived(T pContext,
			MironixSession pSession, String pBillingTan) {

		try {
			// When no network connection is active, nothing is sent and nothing is reported back.
			if (AndroidSDKUtil.networkConnectionActive(pContext)) {
				ConfirmSmsReceivedReq req = new ConfirmSmsReceivedReq();
				req.setBillingtan(pBillingTan);
				req.setInApppurchaseid(IdGenerator.generatePurchaseID(pContext,
						pSession));
				req.setProjectid(pSession.getProjectId());
				// The checksum is keyed with the session's secret, not this.projectSecret, over
				// project id, purchase id and TAN, with no data checksum.
				req.setChecksum(CryptoTool.calcAccessToken(
						pSession.getSecret(), pSession.getProjectId(), null,
						req.getInApppurchaseid(), pBillingTan));

				LogUtil.logD(ConfirmSmsReceivedController.class,
						"Confirming sms received.");
				HttpPost httpPost = this.createHttpPost(
						WSUrl.getConfirmSmsReceivedUrl(),
						JsonParser.serializeConfirmSmsReceivedReq(req));
				// No file name is given, so the task's result comes back only through
				// requestExecuted; the timeout comes from the session's start parameters.
				HTTPPostRequestTask task = new HTTPPostRequestTask<T>(
						pContext, this, null, false, null,
						pSession.getStartParams().getHttpRequestTimeoutMsec());
				// Registered before execute, so areTasksRunning and clearAllTasks already see it
				// while it is pending.
				runningTasks.add(task);
				LogUtil.logD(this, "Confirming SMS received in HttpPostRequestTask"
						+ task.toString());
				task.execute(httpPost);
			}
		} catch (Exception ex) {

			// Any failure, such as a serialization error, is only logged and the caller gets no
			// signal.
			LogUtil.logD(ConfirmSmsReceivedController.class,
					"Confirm SMS received failed:", ex);
		}
	}

	@Override
	protected String getDefaultFilename() {
		throw new UnsupportedOperationException(
				"getDefaultFilename() not supported in ConfirmSmsReceivedController");
	}

	@Override
	protected String getFilePrefix() {
		throw new UnsupportedOperationException(
				"getFilePrefix() not supported in ConfirmSmsReceivedController");
	}

	/**
	 * Called when running ConfirmSmsReveicedRequest is successfully executed.
	 * 
	 */
	@Override
	public <T extends MironixActivity> void requestExecuted(T pContext,
			String pResponseString, String pFileName) {
		// The response is neither parsed nor stored.
		LogUtil.logD(ConfirmSmsReceivedController.class,
				"ConfirmSmsReceivedRequest successfully executed. Response:"
						+ pResponseString);
	}
}
