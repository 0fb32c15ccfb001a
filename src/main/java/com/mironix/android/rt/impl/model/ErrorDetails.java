/*
 * Holds an error's code, API error number and message as one value without setters, and prints all
 * three through toString.
 */
package com.mironix.android.rt.impl.model;

public class ErrorDetails {

	private long errorcode;
	private long apierror;
	private String message;

	/**
	 * JsonParser.fromJson can only build beans with a no-argument constructor, which it makes
	 * accessible; this private one gives it that.
	 */
	private ErrorDetails() {
	}

	public ErrorDetails(long pErrorcode, long pApierror, String pMessage) {
		errorcode = pErrorcode;
		apierror = pApierror;
		message = pMessage;
	}

	public long getErrorcode() { return errorcode; }
	public long getApierror() { return apierror; }

	@Override
	public String toString() {
		return "ErrorDetails{errorcode=" + errorcode + ", apierror=" + apierror + ", message=" + message + "}";
	}
}
