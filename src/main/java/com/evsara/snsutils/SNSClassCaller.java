/*
 * Reflection helper that reads static values by class name and field name.
 */
package com.evsara.snsutils;

import android.util.Log;

/**
 * Reads classes by name.
 */
public class SNSClassCaller {

	/**
	 * The value of the public static field of the named class, e.g. ("a.b.R$drawable", "icon");
	 * null when the class or field is absent.
	 */
	public static Object getStaticField(String className, String field) {
		try {
			// get(null) reads a static field; any failure, such as a missing class or field, is
			// logged.
			return Class.forName(className).getField(field).get(null);
		} catch (Exception e) {
			Log.e("SNSClassCaller", "no static field " + className + "." + field, e);
			return null;
		}
	}
}
