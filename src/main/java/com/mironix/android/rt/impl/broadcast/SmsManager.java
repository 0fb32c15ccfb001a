/*
 * Static helpers that build the order SMS text and send order or handshake messages, passing
 * Android's sent report back to the MironixService. Each send registers a single-use receiver on
 * its own action and hands a matching PendingIntent to the platform SmsManager. The receiver
 * records the message in the session's sent list and then calls the service's sent or failed
 * callback. A failure thrown at send time unregisters the receiver and calls the failed callback
 * directly.
 */
package com.mironix.android.rt.impl.broadcast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.api.MironixService;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.util.AndroidSDKUtil;
import com.mironix.android.rt.impl.util.IdGenerator;

/**
 * Sends the order and handshake SMS through Android's SmsManager. A sent SMS is recorded in the
 * session once Android reports it sent; then the service is called back.
 */
public class SmsManager {

	private static final String ACTION_SMS_SENT = "com.mironix.android.SMS_SENT";
	/**
	 * Appended to the action so each send gets its own broadcast, for example SMS_SENT.1 and then
	 * SMS_SENT.2; it is never reset.
	 */
	private static int sentCount = 0;

	private SmsManager() {
	}

	/**
	 * The tariff keyword followed by the purchase id, which the confirmation SMS carries back.
	 */
	public static <T extends MironixActivity> String generatePaymentSmsText(T pContext, MironixSession pSession) {
		// For example, keyword BUY and purchase id P give the text "BUY P", with a single space
		// between them.
		return pSession.getUsedTariffDetailBO().getKeyword() + " " + IdGenerator.generatePurchaseID(pContext, pSession);
	}

	public static <T extends MironixActivity> void sendPaymentSms(String pShortCode, String pText,
			MironixSession pSession, T pContext, MironixService pService) {
		// The buyer's number is stored on the session only before an order SMS; handshakes leave
		// it unchanged.
		pSession.setMsisdn(AndroidSDKUtil.getMsisdn(pContext));
		send(pShortCode, pText, pSession, pContext, pService, false);
	}

	public static <T extends MironixActivity> void sendHandshakeSms(String pShortCode, String pText,
			MironixSession pSession, T pContext, MironixService pService) {
		send(pShortCode, pText, pSession, pContext, pService, true);
	}

	private static void send(final String pShortCode, final String pText, final MironixSession pSession,
			Context pContext, final MironixService pService, final boolean pHandshake) {
		// The application context lives longer than the activity, so the receiver stays registered
		// even if the activity finishes before Android reports.
		final Context appContext = pContext.getApplicationContext();
		// A distinct action per send keeps overlapping sends from receiving each other's result.
		String action = ACTION_SMS_SENT + "." + (++sentCount);
		BroadcastReceiver sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context pReceiverContext, Intent pIntent) {
				// Unregistered on the first report, so each receiver handles exactly one result.
				appContext.unregisterReceiver(this);
				// Any result code other than RESULT_OK counts as a failed send.
				boolean sent = getResultCode() == Activity.RESULT_OK;
				LogUtil.logD(SmsManager.class, "SMS to " + pShortCode + (sent ? " sent" : " failed: " + getResultCode()));
				if (sent) {
					// Recorded with the time the report arrives, before the service callback, so
					// the callback already sees the message in the session.
					pSession.getSessionSms().getSendSms().add(new SmsItem(pShortCode, pText, System.currentTimeMillis()));
				}
				if (pHandshake) {
					if (sent) {
						pService.handshakeSmsSent();
					} else {
						pService.sendingHandshakeSmsFailed();
					}
				} else if (sent) {
					pService.orderSmsSent();
				} else {
					pService.sendingOrderSmsFailed();
				}
			}
		};
		// Context.RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts
		// from this app; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(sentReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(sentReceiver, new IntentFilter(action));
		}
		// setPackage keeps the broadcast inside this app. FLAG_ONE_SHOT allows a single use, and
		// request code 0 can be reused because the action differs per send.
		PendingIntent sentIntent = PendingIntent.getBroadcast(appContext, 0,
				new Intent(action).setPackage(appContext.getPackageName()),
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		try {
			LogUtil.logD(SmsManager.class, "Sending SMS to " + pShortCode + ": " + pText);
			// No delivery intent is passed, so only the sent report is observed, not delivery to
			// the recipient.
			android.telephony.SmsManager.getDefault().sendTextMessage(pShortCode, null, pText, sentIntent, null);
		} catch (Exception e) {
			LogUtil.logD(SmsManager.class, "Sending SMS failed", e);
			// No report will arrive after a failure here, so without this call the receiver would
			// stay registered.
			appContext.unregisterReceiver(sentReceiver);
			if (pHandshake) {
				pService.sendingHandshakeSmsFailed();
			} else {
				pService.sendingOrderSmsFailed();
			}
		}
	}
}
