/*
 * Wraps android.util.Log with the LogLevel threshold, a tag built from the caller's class, and a
 * message prefix holding the current purchase id.
 */
package com.mironix.android.rt.impl;

import android.util.Log;

import com.mironix.android.api.impl.LogLevel;

/**
 * Writes the SDK's log lines, tagged with the caller's class and the current purchase id.
 */
public class LogUtil {

	/**
	 * Shared by every log call until it is reset; null removes the prefix.
	 */
	private static String currentPurchaseId;

	private LogUtil() {
	}

	public static void setCurrentPurchaseId(String pPurchaseId) {
		currentPurchaseId = pPurchaseId;
	}

	public static void logD(Object pTag, String pMessage) {
		logD(pTag, pMessage, null);
	}

	public static void logD(Object pTag, String pMessage, Throwable pThrowable) {
		// Logs only when the threshold is DEBUG or lower; for example, level 4 (INFO) suppresses
		// every logD.
		if (LogLevel.getLevel() <= Log.DEBUG) {
			Log.d(tag(pTag), text(pMessage), pThrowable);
		}
	}

	public static void logE(Object pTag, Throwable pThrowable) {
		if (LogLevel.getLevel() <= Log.ERROR) {
			Log.e(tag(pTag), text(String.valueOf(pThrowable)), pThrowable);
		}
	}

	private static String tag(Object pTag) {
		// A Class argument names itself, so static code can pass SmsManager.class; any other
		// object is named by its runtime class.
		Class<?> c = pTag instanceof Class ? (Class<?>) pTag : pTag.getClass();
		return "Mironix/" + c.getSimpleName();
	}

	private static String text(String pMessage) {
		return currentPurchaseId == null ? pMessage : "[" + currentPurchaseId + "] " + pMessage;
	}
}
