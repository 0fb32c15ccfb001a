/*
 * Holds one lazily created, synchronized singleton for a native hash call. The native method is
 * resolved on its first call, and that call throws UnsatisfiedLinkError if the library is not
 * loaded yet.
 */
package com.evsara.snsutils;

/**
 * Calls into the game library (libgame) that are not tied to the game helper. The library must be
 * loaded (SNSNativeLibLoader) before the first call.
 */
public class SNSJNIHelper {

	private static SNSJNIHelper sHelper = null;

	public static synchronized SNSJNIHelper getHelper() {
		if (sHelper == null) {
			sHelper = new SNSJNIHelper();
		}
		return sHelper;
	}

	/** Salted hash of the string, as the game server checks it ("sig" of the status requests). */
	public native String getHashOfString(String str);

}
