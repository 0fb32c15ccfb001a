/*
 * Static reads of the device's build fields and default locale. Each call reads the current value,
 * so the locale getters follow a locale change while the app runs.
 */
package com.evsara.snsutils;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device.
 */
public class SNSMiscUtil {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/** Android's version name, e.g. "15". */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The language code of the device's locale, e.g. "en". */
	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The country code of the device's locale, e.g. "US". */
	public static String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}
}
