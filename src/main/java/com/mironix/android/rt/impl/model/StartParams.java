/*
 * Holds a payment's start settings: payment mode, start option, button and tariff keys, product
 * and service names, and caller ids. The two timeouts are constants rather than per-payment
 * values, so every payment gets the same ones.
 */
package com.mironix.android.rt.impl.model;

import com.mironix.android.api.PaymentMode;
import com.mironix.android.rt.impl.model.enums.StartOption;

/**
 * The start parameters of a payment, read from the purchase.
 */
public class StartParams {

	/**
	 * 30000 ms, so each HTTP request may take up to 30 seconds.
	 */
	private static final long DEFAULT_HTTP_REQUEST_TIMEOUT_MSEC = 30000L;
	/**
	 * 120 seconds, which gives the user two minutes.
	 */
	private static final long DEFAULT_USER_TIMEOUT_SEC = 120L;

	private PaymentMode paymentMode;
	private StartOption startOption;
	/**
	 * Has no setter, so it reads null unless reflection sets it; reportingId is the same.
	 */
	private String tariffKey;
	private String buttonId;
	private String productName;
	private String serviceName;
	private String myid;
	private String externalUid;
	private String reportingId;
	private String language;

	/**
	 * A boxed Long around a constant, so it is never null despite the wrapper type.
	 */
	public Long getHttpRequestTimeoutMsec() { return DEFAULT_HTTP_REQUEST_TIMEOUT_MSEC; }
	public long getUserTimeoutSec() { return DEFAULT_USER_TIMEOUT_SEC; }
	public PaymentMode getPaymentMode() { return paymentMode; }
	public void setPaymentMode(PaymentMode pPaymentMode) { paymentMode = pPaymentMode; }
	public StartOption getStartOption() { return startOption; }
	public void setStartOption(StartOption pStartOption) { startOption = pStartOption; }
	public String getTariffKey() { return tariffKey; }
	public String getButtonId() { return buttonId; }
	public void setButtonId(String pButtonId) { buttonId = pButtonId; }
	public String getProductName() { return productName; }
	public void setProductName(String pProductName) { productName = pProductName; }
	public String getServiceName() { return serviceName; }
	public void setServiceName(String pServiceName) { serviceName = pServiceName; }
	public String getMyid() { return myid; }
	public void setMyid(String pMyid) { myid = pMyid; }
	public String getExternalUid() { return externalUid; }
	public void setExternalUid(String pExternalUid) { externalUid = pExternalUid; }
	public String getReportingId() { return reportingId; }
	public String getLanguage() { return language; }
	public void setLanguage(String pLanguage) { language = pLanguage; }
}
