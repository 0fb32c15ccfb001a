/*
 * Finds resource ids by name and type in the host app's package, so the SDK can use resources that
 * the app ships.
 */
package com.prinevia.sdk;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package.
 */
public class ResourceUtils {

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static String getString(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(getIdentifier(context, name, "string"));
	}
}
