/*
 * A read-only status answer: payment status, error details, opt-in completion, a handshake status
 * string and the billing TAN flag, all five of which toString lists.
 */
package com.mironix.android.rt.impl.ws.model;

import com.mironix.android.rt.impl.model.ErrorDetails;

public class StatusRes {

	private PaymentStatus status;
	private ErrorDetails errorDetails;
	/**
	 * This is a boxed Boolean, so getOptincompleted can return null where the primitive flag below
	 * cannot; check it before unboxing.
	 */
	private Boolean optincompleted;
	private String handshakeStatus;
	/** True when the server has a confirmed billing TAN for the purchase. */
	private boolean psmsbillingtan;

	public PaymentStatus getStatus() { return status; }
	public ErrorDetails getErrorDetails() { return errorDetails; }
	public Boolean getOptincompleted() { return optincompleted; }
	public String getHandshakeStatus() { return handshakeStatus; }
	public boolean isPsmsbillingtan() { return psmsbillingtan; }

	@Override
	public String toString() {
		return "StatusRes{status=" + status + ", errorDetails=" + errorDetails + ", optincompleted="
				+ optincompleted + ", handshakeStatus=" + handshakeStatus + ", psmsbillingtan=" + psmsbillingtan + "}";
	}
}
