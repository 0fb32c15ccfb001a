/*
 * Hands out a lazily created shared instance whose one method answers a licence key for an index.
 */
package com.evsara.apphelper;

/**
 * The Google Play licence (public) keys of the game's packages, by index. None is shipped: every
 * index gives "", so no purchase signature verifies against it.
 */
public class SNSGLKey {

	private static SNSGLKey sInstance = null;

	public static SNSGLKey getInstance() {
		if (sInstance == null) {
			sInstance = new SNSGLKey();
		}
		return sInstance;
	}

	/**
	 * keyIndex is never read.
	 */
	public String getGoogleLicenseKey(int keyIndex) {
		return "";
	}
}
