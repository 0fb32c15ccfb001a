/*
 * Reads permissions, SIM and network state, operator codes, phone number, subscriber id and build
 * strings through the platform's telephony and connectivity services. Each call fetches the system
 * service anew from the given context. String results pass through nonNull, so callers never see
 * null, and operator strings are split into MCC and MNC by position.
 */
package com.mironix.android.rt.impl.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mironix.android.rt.impl.LogUtil;

/**
 * Device, SIM and network facts the payment needs. Values the device refuses to give are "".
 */
public class AndroidSDKUtil {

	private static final String LIB_VERSION = "1.0";

	/** The permissions the SMS payment cannot do without. */
	private static final String[] PERMISSIONS = { Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE };

	private AndroidSDKUtil() {
	}

	/**
	 * Stops at the first missing permission, logs it and returns false;
	 * checkCallingOrSelfPermission also accepts a grant held by the calling process.
	 */
	public static boolean testPermissions(Context pContext) {
		for (String permission : PERMISSIONS) {
			if (pContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				LogUtil.logD(AndroidSDKUtil.class, "Permission missing: " + permission);
				return false;
			}
		}
		return true;
	}

	public static boolean simCardReady(Context pContext) {
		// Any state other than READY, such as absent or locked, counts as not ready.
		return telephony(pContext).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean networkConnectionActive(Context pContext) {
		NetworkInfo info = activeNetwork(pContext);
		// A null active network means no connection at all, so the result is false rather than an
		// exception.
		return info != null && info.isConnected();
	}

	public static String getSimMcc(Context pContext) {
		// The SIM operator is the home network; getNetworkMcc reads the network the phone is
		// attached to, and the two differ when roaming.
		return mcc(telephony(pContext).getSimOperator());
	}

	public static String getSimMnc(Context pContext) {
		return mnc(telephony(pContext).getSimOperator());
	}

	public static String getNetworkMcc(Context pContext) {
		return mcc(telephony(pContext).getNetworkOperator());
	}

	public static String getNetworkMnc(Context pContext) {
		return mnc(telephony(pContext).getNetworkOperator());
	}

	public static String getNetworkCountryIso(Context pContext) {
		return nonNull(telephony(pContext).getNetworkCountryIso());
	}

	public static String getSimCountryIso(Context pContext) {
		return nonNull(telephony(pContext).getSimCountryIso());
	}

	/** The connection's type name, e.g. "WIFI" or "MOBILE". */
	public static String getNetworkType(Context pContext) {
		NetworkInfo info = activeNetwork(pContext);
		return info == null ? "" : nonNull(info.getTypeName());
	}

	public static boolean isRoaming(Context pContext) {
		return telephony(pContext).isNetworkRoaming();
	}

	public static int getPhoneType(Context pContext) {
		// Returns the TelephonyManager PHONE_TYPE_ constant unchanged, such as GSM or CDMA.
		return telephony(pContext).getPhoneType();
	}

	public static String getMsisdn(Context pContext) {
		try {
			// getLine1Number may be null or empty even with the permission; both come back as "".
			return nonNull(telephony(pContext).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSubscriberId(Context pContext) {
		try {
			return nonNull(telephony(pContext).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getLibVersion() {
		return LIB_VERSION;
	}

	public static String getDeviceInfo() {
		return Build.DEVICE;
	}

	public static String getModelInfo() {
		return Build.MODEL;
	}

	public static String getProductInfo() {
		return Build.PRODUCT;
	}

	public static String getOSInfo() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Operator codes are the three MCC digits followed by the MNC, so "26201" gives "262";
	 * anything shorter than three characters gives "".
	 */
	private static String mcc(String pOperator) {
		String operator = nonNull(pOperator);
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	/**
	 * Everything after the MCC, so "26201" gives "01" and "310260" gives "260"; exactly three
	 * characters give "".
	 */
	private static String mnc(String pOperator) {
		String operator = nonNull(pOperator);
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	private static TelephonyManager telephony(Context pContext) {
		return (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static NetworkInfo activeNetwork(Context pContext) {
		// getActiveNetworkInfo returns null when no network is active, which both callers check.
		return ((ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	private static String nonNull(String pValue) {
		return pValue == null ? "" : pValue;
	}
}
