// Stand-in for the Kakao SDK logger: writes to the Android log under the tag "Kakao".
package com.kakao.api;

import android.util.Log;

public class Logger {

	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void e(String msg) {
		Log.e("Kakao", msg);
	}
}
