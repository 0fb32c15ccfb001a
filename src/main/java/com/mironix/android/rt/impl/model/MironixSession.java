/*
 * Carries everything one payment needs from start to result: project configuration, start
 * parameters, the chosen button, country and tariff, network codes, and flags for user
 * confirmation, timeout and dialogs. The timestamp, status holder and SMS record are created with
 * the session and never replaced, so code that holds them keeps seeing the same objects. All other
 * fields start as null, zero or false and are set step by step as the flow goes on.
 */
package com.mironix.android.rt.impl.model;

import com.mironix.android.api.IMironixPurchase;
import com.mironix.android.rt.impl.ws.model.StatusRes;

/**
 * State of one payment, from its start until the result is returned.
 */
public class MironixSession {

	/**
	 * Set once when the session object is created, in milliseconds since the epoch; a new payment
	 * needs a new session to get a new timestamp.
	 */
	private final long paymentTimestamp = System.currentTimeMillis();
	/**
	 * Final and created eagerly, so getPaymentStatusBO and getSessionSms never return null and
	 * callers update these objects in place.
	 */
	private final PaymentStatusBO paymentStatusBO = new PaymentStatusBO();
	private final SessionSms sessionSms = new SessionSms();

	private String secret;
	private long projectId;
	private ProjectBO projectBO;
	private StartParams startParams;
	private IMironixPurchase purchase;
	private String mcc;
	private String mnc;
	private String msisdn;
	private MironixLocale locale;
	private ButtonBO buttonBO;
	private CountryBO countryBO;
	/**
	 * The one tariff actually taken for this payment, kept apart from the button and country it
	 * came from.
	 */
	private TariffDetailBO usedTariffDetailBO;
	/**
	 * The latest server status answer, kept whole in its web service form; it is stored separately
	 * from the paymentStatusUpdated flag.
	 */
	private StatusRes lastStatusUpdate;
	private boolean paymentStatusUpdated;
	/**
	 * Two independent flags: setting the double confirmation neither implies nor clears the first
	 * one.
	 */
	private boolean paymentConfirmedByUser;
	private boolean paymentDoubleConfirmedByUser;
	private boolean paymentTimedOut;
	private boolean showingInfoDialog;

	public long getPaymentTimestamp() { return paymentTimestamp; }
	public PaymentStatusBO getPaymentStatusBO() { return paymentStatusBO; }
	public SessionSms getSessionSms() { return sessionSms; }

	public String getSecret() { return secret; }
	public void setSecret(String pSecret) { secret = pSecret; }
	public long getProjectId() { return projectId; }
	public void setProjectId(long pProjectId) { projectId = pProjectId; }
	public ProjectBO getProjectBO() { return projectBO; }
	public void setProjectBO(ProjectBO pProjectBO) { projectBO = pProjectBO; }
	public StartParams getStartParams() { return startParams; }
	public void setStartParams(StartParams pStartParams) { startParams = pStartParams; }
	public void setPurchase(IMironixPurchase pPurchase) { purchase = pPurchase; }
	public String getMcc() { return mcc; }
	public void setMcc(String pMcc) { mcc = pMcc; }
	public String getMnc() { return mnc; }
	public void setMnc(String pMnc) { mnc = pMnc; }
	/** The buyer's own number, taken from the device when the order SMS goes out. */
	public String getMsisdn() { return msisdn; }
	public void setMsisdn(String pMsisdn) { msisdn = pMsisdn; }
	public MironixLocale getLocale() { return locale; }
	public void setLocale(MironixLocale pLocale) { locale = pLocale; }
	public ButtonBO getButtonBO() { return buttonBO; }
	public void setButtonBO(ButtonBO pButtonBO) { buttonBO = pButtonBO; }
	public CountryBO getCountryBO() { return countryBO; }
	public void setCountryBO(CountryBO pCountryBO) { countryBO = pCountryBO; }
	public TariffDetailBO getUsedTariffDetailBO() { return usedTariffDetailBO; }
	public void setUsedTariffDetailBO(TariffDetailBO pTariff) { usedTariffDetailBO = pTariff; }
	public StatusRes getLastStatusUpdate() { return lastStatusUpdate; }
	public void setLastStatusUpdate(StatusRes pStatus) { lastStatusUpdate = pStatus; }
	public boolean isPaymentStatusUpdated() { return paymentStatusUpdated; }
	public void setPaymentStatusUpdated(boolean pUpdated) { paymentStatusUpdated = pUpdated; }
	public boolean isPaymentConfirmedByUser() { return paymentConfirmedByUser; }
	public void setPaymentConfirmedByUser(boolean pConfirmed) { paymentConfirmedByUser = pConfirmed; }
	public boolean isPaymentDoubleConfirmedByUser() { return paymentDoubleConfirmedByUser; }
	public void setPaymentDoubleConfirmedByUser(boolean pConfirmed) { paymentDoubleConfirmedByUser = pConfirmed; }
	public boolean isPaymentTimedOut() { return paymentTimedOut; }
	public void setPaymentTimedOut(boolean pTimedOut) { paymentTimedOut = pTimedOut; }
	public boolean isShowingInfoDialog() { return showingInfoDialog; }
	public void setShowingInfoDialog(boolean pShowing) { showingInfoDialog = pShowing; }
}
