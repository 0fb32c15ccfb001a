package com.mironix.android.rt.impl.util;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.api.PaymentMode;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.broadcast.PSMSType;
import com.mironix.android.rt.impl.broadcast.SmsItem;
import com.mironix.android.rt.impl.broadcast.SmsReceiver;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.ws.ConfirmSmsReceivedController;

import java.util.Collection;
import java.util.Set;

/**
 * Util class taking away some other utils. -> keeping MironixSession object clean
 * from any controller / utils.
 * 
 */
public class SessionUtil {

	private SessionUtil() {
	}

	/**
	 * Returns the amount of messages send to the given msisdn.
	 */
	public static int amountSmsSendToMsisdn(final MironixSession pSession, final String pMsisdn) {
		int amountSmsSendToMsisdn = 0;
		final Collection<SmsItem> sendSms = pSession.getSessionSms().getSendSms();

		if (sendSms.isEmpty()) {
			return 0;
		}
		for (final SmsItem smsItem : sendSms) {
			// Exact address match only. A null pMsisdn counts nothing.
			if (smsItem.getAddress().equals(pMsisdn)) {
				amountSmsSendToMsisdn++;
			}
		}
		return amountSmsSendToMsisdn;
	}

	/**
	 * Returns the amount of given msisdn has send messages to the device.
	 */
	public static int amountSmsReceivedFromMsisdn(final MironixSession pSession, final String pMsisdn) {
		int amountSmsReceivedFromMsisdn = 0;
		final Collection<SmsItem> receivedSms = pSession.getSessionSms().getReceivedSms();

		if (receivedSms.isEmpty()) {
			return 0;
		}
		for (final SmsItem smsItem : receivedSms) {
			if (smsItem.getAddress().equals(pMsisdn)) {
				amountSmsReceivedFromMsisdn++;
			}
		}
		return amountSmsReceivedFromMsisdn;
	}

	/**
	 * Is a message from the handshake shortcode received.
	 */
	public static boolean isHandshakeSmsReceived(final MironixSession pSession) {
		boolean rtn = false;
		// Looks at the messages held by SmsReceiver rather than the session list. It is true if
		// any one of them comes from the handshake shortcode.
		final Collection<SmsItem> receivedSms = SmsReceiver.getMessages();

		for (final SmsItem smsItem : receivedSms) {
			if (smsItem.getAddress().equals(pSession.getUsedTariffDetailBO().getHandshake().getShortcode())) {
				rtn = true;
			}
		}
		return rtn;
	}

	/**
	 * Is handshake messaging neccessary.
	 */
	public static boolean isHandshakeNeccessary(final MironixSession pSession) {
		// A handshake is needed only if one exists, the payment has not timed out, and keyword,
		// shortcode and regexp are all non-empty. The comparison is with "", so a null field
		// counts as set.
		return pSession.getUsedTariffDetailBO().getHandshake() != null && !pSession.isPaymentTimedOut()
				&& !"".equals(pSession.getUsedTariffDetailBO().getHandshake().getKeyword())
				&& !"".equals(pSession.getUsedTariffDetailBO().getHandshake().getShortcode())
				&& !"".equals(pSession.getUsedTariffDetailBO().getHandshake().getMessageRegexp());
	}

	/**
	 * 
	 * Is number of confirmation sms received. Takes one handshake sms into
	 * account if appears in this session.
	 * 
	 */
	public static boolean completeAmountOfConfirmSmsReceived(final MironixSession pSession) {
		// Counts only SMS sent to the tariff shortcode.
		int smsSend = amountSmsSendToMsisdn(pSession, pSession.getUsedTariffDetailBO().getShortcode());
		// A sent handshake SMS is not a billing SMS, so it is removed from the count. For example,
		// 3 sent, handshake needed and sent, gives 2; with nofbillingsms 2 the result is true.
		if (isHandshakeNeccessary(pSession)) {
			if (pSession.getSessionSms().isHandshakeSmsSend()) {
				smsSend--;
			}
		}
		// Exact equality: one extra sent SMS makes this false.
		return pSession.getUsedTariffDetailBO().getNofbillingsms() == smsSend;
	}

	/**
	 * Return true if all confirmationSms received and calls web service call
	 * via controller so that connection type controller can has messsages
	 * right.
	 * 
	 * @param <T>
	 *            MironixActivity
	 * @param pContext
	 *            of activity
	 * @param pSession
	 *            the session object
	 * @return true if all confirmation sms received
	 */
	public static <T extends MironixActivity> boolean multibillingAllConfirmSmsReceived(final T pContext,
			final MironixSession pSession) {

		int smsWithOwnPurchaseId = 0;
		for (final SmsItem sms : pSession.getSessionSms().getReceivedSms()) {

			// The purchase id is cached after its first generation, so each iteration compares
			// against the same value.
			if (SmsReceiver.smsMatchesPurchaseId(sms, IdGenerator.generatePurchaseID(pContext, pSession))) {
				// The "ID:" prefix is part of the key stored as submitted. Both confirmation paths
				// must build it identically, or the same TAN would be confirmed twice.
				final String biltan = "ID:" + SmsReceiver.getBillingTanFromSmsItem(sms);
				// if is MT we must confirm the billing to server
				if (pSession.getUsedTariffDetailBO().getPsmstype() == PSMSType.MT
						&& !pSession.getSessionSms().wasBillingTanSubmitted(biltan)
						&& (pSession.getStartParams().getPaymentMode() == PaymentMode.ONLINE_ONLY || pSession
								.getStartParams().getPaymentMode() == PaymentMode.BOTH)) {
					// The TAN is marked as submitted before the server call, so a repeated check
					// never confirms it again. This happens only for MT tariffs when online
					// payment is allowed.
					pSession.getSessionSms().submittedBillingTan(biltan);

					ConfirmSmsReceivedController.getInstance(pSession.getSecret()).confirmSmsReceived(pContext,
							pSession, biltan);
				}
				smsWithOwnPurchaseId++;
			}
		}
		// Exact equality: more matching SMS than nofbillingsms yields false.
		return smsWithOwnPurchaseId == pSession.getUsedTariffDetailBO().getNofbillingsms();
	}

	/**
	 * Return true if all confirmationSms received and calls web service call
	 * via controller so that connection type controller can has messsages
	 * right.
	 * 
	 * @param <T>
	 *            MironixActivity
	 * @param pContext
	 *            of activity
	 * @param pSession
	 *            the session object
	 * @return true if all confirmation sms received
	 */
	public static <T extends MironixActivity> boolean confirmationSmsReceived(final T pContext,
			final MironixSession pSession) {

		boolean rtn = false;

		LogUtil.logD(SessionUtil.class, "Check available messages:");
		LogUtil.logD(SessionUtil.class, "Received messages:");
		for (final SmsItem sms : pSession.getSessionSms().getReceivedSms()) {
			LogUtil.logD(SessionUtil.class, sms.toString());
		}
		LogUtil.logD(SessionUtil.class, "Send messages:");

		for (final SmsItem sms : pSession.getSessionSms().getSendSms()) {
			LogUtil.logD(SessionUtil.class, sms.toString());
		}
		LogUtil.logD(SessionUtil.class, "Submitted BillingTans:");
		for (final String biltan : pSession.getSessionSms().getSubmittedBillingTans()) {
			LogUtil.logD(SessionUtil.class, biltan);
		}
		// find if we have required amount of SMSs
		LogUtil.logD(SessionUtil.class, "Complete amount of messages received: "
				+ completeAmountOfConfirmSmsReceived(pSession));
		// Purchase-id matching is attempted only once the sent count is complete. Every match is
		// still confirmed, not just the first.
		if (completeAmountOfConfirmSmsReceived(pSession)) {
			for (final SmsItem sms : pSession.getSessionSms().getReceivedSms()) {
				LogUtil.logD(SessionUtil.class, "Trying to match SMS: " + sms);
				LogUtil.logD(
						SessionUtil.class,
						"Trying to match content against:"
								+ IdGenerator.generatePurchaseID(pContext, pSession)
								+ "; Matched = "
								+ SmsReceiver.smsMatchesPurchaseId(sms,
										IdGenerator.generatePurchaseID(pContext, pSession)));

				if (SmsReceiver.smsMatchesPurchaseId(sms, IdGenerator.generatePurchaseID(pContext, pSession))) {
					LogUtil.logD(SessionUtil.class, "FOUND MATCHING MESSAGE");
					final String biltan = "ID:" + SmsReceiver.getBillingTanFromSmsItem(sms);
					LogUtil.logD(SessionUtil.class, "ID in SMS: '" + biltan + "'");

					// if is MT we must confirm the billing to server
					if (pSession.getUsedTariffDetailBO().getPsmstype() == PSMSType.MT
							&& !pSession.getSessionSms().wasBillingTanSubmitted(biltan)
							&& (pSession.getStartParams().getPaymentMode() == PaymentMode.ONLINE_ONLY || pSession
									.getStartParams().getPaymentMode() == PaymentMode.BOTH)) {
						LogUtil.logD(SessionUtil.class,
								"PSMSTYPE = MT:" + (pSession.getUsedTariffDetailBO().getPsmstype() == PSMSType.MT));
						LogUtil.logD(SessionUtil.class,
								"BillingTan was submitted = "
										+ (pSession.getSessionSms().wasBillingTanSubmitted(biltan) ? true : false));
						LogUtil.logD(
								SessionUtil.class,
								"Allowed to use internet connection by settings:"
										+ (pSession.getStartParams().getPaymentMode() == PaymentMode.ONLINE_ONLY || pSession
												.getStartParams().getPaymentMode() == PaymentMode.BOTH));

						LogUtil.logD(SessionUtil.class,
								"Networkconnection active: " + AndroidSDKUtil.networkConnectionActive(pContext));

						pSession.getSessionSms().submittedBillingTan(biltan);
						ConfirmSmsReceivedController.getInstance(pSession.getSecret()).confirmSmsReceived(pContext,
								pSession, biltan);
					}
					// Any single matching SMS makes the result true, whatever the number of
					// matches.
					rtn = true;
				}
			}
		}
		if (rtn) {
			LogUtil.logD(SessionUtil.class, "Correct Message found");
		} else {
			LogUtil.logD(SessionUtil.class, "Sms not yet found");
		}
		return rtn;
	}

	/**
	 * Returns how many sms where received with a PurchaseID which matches
	 * 
	 * @param <T>
	 *            The context
	 * @param pContext
	 *            MironixActivity
	 * @param pSession
	 *            mironix session
	 * @return number of received messages matching the purchase id.
	 */
	public static <T extends MironixActivity> int receivedSmsMatchingWithMatchingID(final T pContext,
			final MironixSession pSession) {
		final Set<SmsItem> msgs = pSession.getSessionSms().getReceivedSms();
		int firedCount = 0;
		for (final SmsItem item : msgs) {
			// Counts every received SMS whose content matches the current purchase id.
			if (SmsReceiver.smsMatchesPurchaseId(item, IdGenerator.generatePurchaseID(pContext, pSession))) {
				firedCount++;
			}
		}
		return firedCount;
	}
}
