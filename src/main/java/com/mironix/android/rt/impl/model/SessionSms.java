/*
 * Records one payment's SMS traffic: messages sent and received, billing TANs already reported,
 * and whether sending the order or the handshake SMS failed.
 */
package com.mironix.android.rt.impl.model;

import com.mironix.android.rt.impl.broadcast.SmsItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SMS sent and received during one payment, and the billing TANs already confirmed to the
 * server.
 */
public class SessionSms {

	/**
	 * Sent messages keep their order and may repeat; received ones go into a HashSet, so
	 * duplicates collapse according to SmsItem's equals and hashCode.
	 */
	private final List<SmsItem> sendSms = new ArrayList<SmsItem>();
	/**
	 * Not final: setReceivedSms replaces the whole set, so a reference taken earlier from
	 * getReceivedSms may no longer be the current set.
	 */
	private Set<SmsItem> receivedSms = new HashSet<SmsItem>();
	private final Set<String> submittedBillingTans = new HashSet<String>();
	private boolean handshakeSmsSend;
	private boolean sendingOrderSmsFailed;
	private boolean sendingHandshakeSmsFailed;

	public List<SmsItem> getSendSms() { return sendSms; }
	public Set<SmsItem> getReceivedSms() { return receivedSms; }
	public void setReceivedSms(Set<SmsItem> pReceivedSms) { receivedSms = pReceivedSms; }
	public Set<String> getSubmittedBillingTans() { return submittedBillingTans; }
	/**
	 * Adding a TAN that is already there changes nothing, and wasBillingTanSubmitted tells whether
	 * a TAN has been reported before.
	 */
	public void submittedBillingTan(String pBillingTan) { submittedBillingTans.add(pBillingTan); }
	public boolean wasBillingTanSubmitted(String pBillingTan) { return submittedBillingTans.contains(pBillingTan); }
	public boolean isHandshakeSmsSend() { return handshakeSmsSend; }
	public void setHandshakeSmsSend(boolean pSend) { handshakeSmsSend = pSend; }
	public boolean isSendingOrderSmsFailed() { return sendingOrderSmsFailed; }
	public void setSendingOrderSmsFailed(boolean pFailed) { sendingOrderSmsFailed = pFailed; }
	public boolean isSendingHandshakeSmsFailed() { return sendingHandshakeSmsFailed; }
	public void setSendingHandshakeSmsFailed(boolean pFailed) { sendingHandshakeSmsFailed = pFailed; }
}
