/*
 * Throws NullPointerException naming the argument when it is null, and otherwise returns silently.
 */
package com.prinevia.sdk;

public class ArgumentChecker {

	public static void checkNotNull(Object value, String name) {
		if (value == null)
			throw new NullPointerException(name + " must not be null");
	}
}
