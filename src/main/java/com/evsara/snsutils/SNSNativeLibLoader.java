/*
 * Loads a native library by name through System.loadLibrary and turns any load failure into a log
 * line instead of an exception.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

/**
 * Loads the game's native library.
 */
public class SNSNativeLibLoader {

	/**
	 * Loads library name (the file libname.so, e.g. "game" for libgame.so) from the library path;
	 * a failure is logged, and the native calls then fail.
	 */
	public static void initNativeLib(Activity act, String name, String file) {
		try {
			System.loadLibrary(name);
		} catch (Throwable e) {
			// Throwable is caught because a missing or incompatible library raises
			// UnsatisfiedLinkError, which is an Error rather than an Exception; file only appears
			// in this message.
			Log.e("SNSNativeLibLoader", "failed to load " + file, e);
		}
	}
}
