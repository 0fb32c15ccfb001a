/*
 * A checked exception for a configuration that cannot be used, with an optional detail message.
 */
package com.mironix.android.rt.impl.error.exception;

public class InvalidConfigurationException extends Exception {

	public InvalidConfigurationException() {
		super();
	}

	public InvalidConfigurationException(String pDetailMessage) {
		super(pDetailMessage);
	}

}
