/*
 * Gives the SDK image folder prefix and the screen metrics of the given context.
 */
package com.mironix.android.rt.impl.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts for the SDK's images.
 */
public class Display {

	/** The classpath folder of the SDK's images, with its trailing separator. */
	private static final String RESOURCE_FOLDER = "mironix_images/";

	private Display() {
	}

	/**
	 * Ignores the context and always returns the same prefix.
	 */
	public static String getResourceFolder(Context pContext) {
		return RESOURCE_FOLDER;
	}

	public static DisplayMetrics getDisplayMetrics(Context pContext) {
		return pContext.getResources().getDisplayMetrics();
	}
}
