/*
 * Asks the server for the current purchase's payment status, copies the answer into the session's
 * payment-status object, then hands control to the flow logic. getStatus stores the session and
 * service in static fields, builds a checksummed status request and posts it on a background task.
 * requestExecuted later reads those static fields, so getStatus must run first. A second call made
 * before the response arrives makes the first response update the newer session. When offline, or
 * on any failure, requestExecuted is called at once with an empty string, so the flow still
 * advances with success set to false.
 */
package com.mironix.android.rt.impl.ws;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.api.MironixService;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.config.WSUrl;
import com.mironix.android.rt.impl.logic.FlowLogic;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.ProjectBO;
import com.mironix.android.rt.impl.tasks.HTTPPostRequestTask;
import com.mironix.android.rt.impl.tasks.IOnRequestExecuted;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.CryptoTool;
import com.mironix.android.rt.impl.util.IdGenerator;
import com.mironix.android.rt.impl.util.JsonParser;
import com.mironix.android.rt.impl.ws.model.PaymentStatus;
import com.mironix.android.rt.impl.ws.model.StatusReq;
import com.mironix.android.rt.impl.ws.model.StatusRes;

import org.apache.http.client.methods.HttpPost;

public class GetStatusController<T extends MironixActivity> extends AbstractController
		implements IOnRequestExecuted {

	private static GetStatusController instance;
	private static MironixService service;

	/**
	 * Static so requestExecuted, which runs after the async request finishes, can reach the
	 * session that getStatus was given.
	 */
	private static MironixSession session;

	private GetStatusController(String pProjectSecret) {
		super(pProjectSecret);

	}

	public static GetStatusController getInstance(String pProjectSecret) {
		if (instance == null) {
			instance = new GetStatusController(pProjectSecret);
		} else {
			instance.setProjectSecret(pProjectSecret);

		}

		return instance;
	}

	public void getStatus(T pContext, MironixSession pSession,
			MironixService pService) {
		try {

			session = pSession;
			service = pService;
			if (AndroidSDKUtil.networkConnectionActive(pContext)) {
				ProjectBO project = session.getProjectBO();

				StatusReq req = new StatusReq();

				req.setProjectid(session.getProjectId());
				String inAppPurchaseId = IdGenerator.generatePurchaseID(
						pContext, session);
				req.setInapppurchaseid(inAppPurchaseId);
				// The checksum key here is the controller's own secret from getInstance, and the
				// project id is taken from the project object.
				req.setChecksum(CryptoTool.calcAccessToken(this.projectSecret,
						project.getId(), null, inAppPurchaseId, null));

				HttpPost httpPost = this.createHttpPost(WSUrl.getPSMSStatusUrl(),
						JsonParser.serializeStatusReq(req));

				HTTPPostRequestTask<T> task = new HTTPPostRequestTask<T>(pContext,
						this, null, false, null, pSession.getStartParams()
								.getHttpRequestTimeoutMsec());
				runningTasks.add(task);
				LogUtil.logD(this, "Getting Status in HttpPostRequestTask"
						+ task.toString());
				task.execute(httpPost);

			} else {
				// Reports an empty response at once, so the session is marked updated and
				// FlowLogic.update still runs.
				requestExecuted(pContext, "", "");
			}
		} catch (Exception ex) {
			LogUtil.logD(this, "Getting Status failed: ", ex);

			// Exceptions raised before or while starting the task end the same way as being
			// offline.
			requestExecuted(pContext, "", "");

		}
	}

	@Override
	public <T extends MironixActivity> void requestExecuted(T pContext,
			String pResponseString, String pFileName) {
		try {
			// A null or empty response means no usable answer: the status is marked updated but
			// unsuccessful.
			if (pResponseString != null && !"".equals(pResponseString)) {
				StatusRes statusRes = JsonParser
						.deserializeStatusRes(pResponseString);
				LogUtil.logD(this, "Processing GetStatus response:"
						+ statusRes);
				// Confirmed and success are set for any parsed response, including one that
				// carries error details.
				session.getPaymentStatusBO().setPaymentStatusConfirmed(true);
				session.getPaymentStatusBO().setErrordetails(
						statusRes.getErrorDetails());
				session.getPaymentStatusBO().setOptincompleted(
						statusRes.getOptincompleted());
				session.getPaymentStatusBO().setHandshakestatusBO(
						statusRes.getHandshakeStatus());
				session.getPaymentStatusBO().setPsmsbillingtan(
						statusRes.isPsmsbillingtan());
				// A null status leaves paymentcompleted unchanged; any non-null status other than
				// SUCCESS sets it to false.
				if (statusRes.getStatus() != null) {
					session.getPaymentStatusBO().setPaymentcompleted(
							statusRes.getStatus() == PaymentStatus.SUCCESS);
				}
				session.setLastStatusUpdate(statusRes);
				session.setPaymentStatusUpdated(true);
				session.getPaymentStatusBO().setSuccess(true);
			} else {
				LogUtil.logD(this, "Processing GetStatus empty response.");
				session.setPaymentStatusUpdated(true);
				session.getPaymentStatusBO().setSuccess(false);

			}

		} catch (Exception ex) {
			LogUtil.logD(this, "Parsing GetStatus response failed:",
					ex);
			// A parse failure is handled like an empty response.
			session.setPaymentStatusUpdated(true);
			session.getPaymentStatusBO().setSuccess(false);
		}
		// Runs on every path, including after an exception, so each requestExecuted call advances
		// the flow exactly once.
		FlowLogic.update(pContext, session, service);

	}

	@Override
	protected String getDefaultFilename() {
		throw new UnsupportedOperationException(
				"getDefaultFilename() not supported in GetStatusController");
	}

	@Override
	protected String getFilePrefix() {
		throw new UnsupportedOperationException(
				"getFilePrefix() not supported in GetStatusController");

	}

}
