/*
 * Builds web service addresses by appending fixed paths to a base address and builds timeout
 * settings for the Apache HTTP client. The base is read again on every call, so changing the
 * system property affects later calls.
 */
package com.mironix.android.rt.impl.config;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Addresses of the SMS payment web services. The base address is a setting: the system property
 * "mironix.ws.url", else {@link #DEFAULT_BASE_URL}.
 */
public class WSUrl {

	private static final String DEFAULT_BASE_URL = "http://sms-payment.example/";

	private WSUrl() {
	}

	private static String base() {
		return System.getProperty("mironix.ws.url", DEFAULT_BASE_URL);
	}

	public static String getProjectConfigUrl() {
		return base() + "ws/projectconfig";
	}

	public static String getTextKeyUrl() {
		return base() + "ws/textkeys";
	}

	public static String getSendBuyerInfoUrl() {
		return base() + "ws/buyerinfo";
	}

	public static String getPSMSStatusUrl() {
		return base() + "ws/status";
	}

	public static String getConfirmSmsReceivedUrl() {
		return base() + "ws/confirmsms";
	}

	/**
	 * Connection and read timeout both set to pTimeoutMsec.
	 */
	public static HttpParams getHttpParamsWSDefault(Long pTimeoutMsec) {
		HttpParams params = new BasicHttpParams();
		// The timeout is unboxed and cut to int; a null pTimeoutMsec throws NullPointerException.
		// The same value serves as the connect and socket timeout.
		HttpConnectionParams.setConnectionTimeout(params, pTimeoutMsec.intValue());
		HttpConnectionParams.setSoTimeout(params, pTimeoutMsec.intValue());
		return params;
	}
}
