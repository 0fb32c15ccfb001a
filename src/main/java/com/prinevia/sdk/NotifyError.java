/*
 * An immutable code and message; PrineVia treats any code above zero as a server error and the
 * rest as connection failures.
 */
package com.prinevia.sdk;

/**
 * Why a pay server call failed: -1 no answer, -2 an answer that could not be read, else the
 * server's own code.
 */
public class NotifyError {
	private final int code;
	private final String message;

	public NotifyError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
