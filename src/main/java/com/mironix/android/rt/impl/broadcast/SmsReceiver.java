/*
 * Collects incoming SMS for the running payment through one receiver registered in code on the
 * application context. All static state is shared between the caller's thread and the broadcast
 * thread, and every static access is synchronized on the class. onReceive joins each sender's
 * message parts, asks the optional MsisdnSkipCondition whether to drop the message, and appends
 * kept messages to MESSAGES. Callers register the receiver, set the skip condition, then poll
 * hasMessages and getMessages and test each message with smsMatchesPurchaseId or
 * getBillingTanFromSmsItem. Afterwards they call clear and unregisterReceiver, which are
 * independent of each other.
 */
package com.mironix.android.rt.impl.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.broadcast.skipconditions.MsisdnSkipCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the incoming SMS of the running payment. One receiver is registered in code on the
 * application context; the messages are kept statically until {@link #clear()}.
 */
public class SmsReceiver extends BroadcastReceiver {

	/** The prefix of the billing TAN in a confirmation SMS, e.g. "... ID:4711". */
	private static final String BILLING_TAN_PREFIX = "ID:";

	/**
	 * Kept in arrival order; it only shrinks through clear(), so it keeps growing while the
	 * receiver stays registered.
	 */
	private static final List<SmsItem> MESSAGES = new ArrayList<SmsItem>();
	private static MsisdnSkipCondition skipCondition;
	private static SmsReceiver receiver;
	/** The application context the receiver is registered on. */
	private static Context registeredOn;

	public static synchronized void registerReceiver(Context pContext) {
		Context appContext = pContext.getApplicationContext();
		// A repeated call with the same application context does nothing, so only one receiver
		// listens per context; a call with a different application context registers a fresh
		// receiver there.
		if (receiver == null || registeredOn != appContext) {
			receiver = new SmsReceiver();
			registeredOn = appContext;
			IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			// The three-argument registerReceiver with an export flag exists from API 33; marking
			// the receiver exported lets the system's SMS broadcast reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				appContext.registerReceiver(receiver, filter);
			}
		}
	}

	/**
	 * pContext is not used: the receiver is removed from registeredOn, the context it was
	 * registered on.
	 */
	public static synchronized void unregisterReceiver(Context pContext) {
		if (receiver != null) {
			try {
				registeredOn.unregisterReceiver(receiver);
			} catch (Exception e) {
				// Failures are only logged, and the fields are still reset below, so
				// isRegistered() reports false afterwards either way.
				LogUtil.logD(SmsReceiver.class, "Unregistering SmsReceiver failed", e);
			}
			receiver = null;
			registeredOn = null;
		}
	}

	public static synchronized boolean isRegistered() {
		return receiver != null;
	}

	public static synchronized void setSkipCondition(MsisdnSkipCondition pSkipCondition) {
		skipCondition = pSkipCondition;
	}

	public static synchronized boolean hasMessages() {
		return !MESSAGES.isEmpty();
	}

	/**
	 * Returns a copy, so callers can iterate it while onReceive keeps adding messages.
	 */
	public static synchronized Collection<SmsItem> getMessages() {
		return new ArrayList<SmsItem>(MESSAGES);
	}

	/**
	 * The receiver stays registered; with the skip condition dropped, every later SMS is kept.
	 */
	public static synchronized void clear() {
		MESSAGES.clear();
		skipCondition = null;
	}

	/**
	 * A plain substring test; a null or empty purchase id never matches. For example, id "123"
	 * matches the body "Code 1234", too.
	 */
	public static boolean smsMatchesPurchaseId(SmsItem pSms, String pPurchaseId) {
		return pPurchaseId != null && !pPurchaseId.isEmpty() && pSms.getBody() != null
				&& pSms.getBody().contains(pPurchaseId);
	}

	/**
	 * The word after "ID:" in the body, or "" when there is none.
	 */
	public static String getBillingTanFromSmsItem(SmsItem pSms) {
		// Uses the last "ID:" in the body. For "Ok ID: 4711 thanks", the rest " 4711 thanks" is
		// trimmed and split on whitespace, giving "4711"; a body ending in "ID:" yields "".
		String body = pSms.getBody() == null ? "" : pSms.getBody();
		int start = body.lastIndexOf(BILLING_TAN_PREFIX);
		if (start < 0) {
			return "";
		}
		return body.substring(start + BILLING_TAN_PREFIX.length()).trim().split("\\s+")[0];
	}

	/**
	 * Joins the parts of each sender's message and keeps those the skip condition lets through.
	 */
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		// Multi-part SMS arrive as several SmsMessage objects from the same sender; LinkedHashMap
		// keeps senders in first-seen order and each sender's parts in arrival order.
		Map<String, StringBuilder> bodies = new LinkedHashMap<String, StringBuilder>();
		Map<String, Long> times = new LinkedHashMap<String, Long>();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(pIntent)) {
			String address = message.getOriginatingAddress();
			if (!bodies.containsKey(address)) {
				bodies.put(address, new StringBuilder());
				// Each message carries the timestamp of its first part.
				times.put(address, message.getTimestampMillis());
			}
			bodies.get(address).append(message.getMessageBody());
		}
		// The messages are built outside the lock; only the reads of skipCondition and the writes
		// to MESSAGES are guarded.
		synchronized (SmsReceiver.class) {
			for (String address : bodies.keySet()) {
				SmsItem item = new SmsItem(address, bodies.get(address).toString(), times.get(address));
				// Without a skip condition, every message is kept.
				if (skipCondition == null || !skipCondition.skip(item)) {
					LogUtil.logD(SmsReceiver.class, "SMS received: " + item);
					MESSAGES.add(item);
				} else {
					LogUtil.logD(SmsReceiver.class, "SMS skipped: " + item);
				}
			}
		}
	}
}
