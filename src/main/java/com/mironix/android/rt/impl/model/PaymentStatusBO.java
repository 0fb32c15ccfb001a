/*
 * Collects the payment's state as status answers and the SMS flow report it: error details,
 * completion, opt-in and handshake state, and the billing TAN flag. getStatus derives the reported
 * status from the completion flag alone.
 */
package com.mironix.android.rt.impl.model;

import com.mironix.android.rt.impl.ws.model.PaymentStatus;

/**
 * What the server and the SMS flow have told about the payment so far.
 */
public class PaymentStatusBO {

	private ErrorDetails errordetails;
	private boolean paymentStatusConfirmed;
	private boolean paymentcompleted;
	private boolean success;
	/**
	 * A Boolean object, so besides true and false it can also hold null, which the plain boolean
	 * fields cannot.
	 */
	private Boolean optincompleted;
	private String handshakestatusBO;
	private boolean psmsbillingtan;

	public ErrorDetails getErrordetails() { return errordetails; }
	public void setErrordetails(ErrorDetails pErrordetails) { errordetails = pErrordetails; }
	/** True once the server has answered a status request. */
	public boolean isPaymentStatusConfirmed() { return paymentStatusConfirmed; }
	public void setPaymentStatusConfirmed(boolean pConfirmed) { paymentStatusConfirmed = pConfirmed; }
	public boolean isPaymentcompleted() { return paymentcompleted; }
	public void setPaymentcompleted(boolean pCompleted) { paymentcompleted = pCompleted; }
	/** True when the last status request got a readable answer. */
	public boolean isSuccess() { return success; }
	public void setSuccess(boolean pSuccess) { success = pSuccess; }
	public void setOptincompleted(Boolean pOptincompleted) { optincompleted = pOptincompleted; }
	public void setHandshakestatusBO(String pHandshakeStatus) { handshakestatusBO = pHandshakeStatus; }
	public void setPsmsbillingtan(boolean pPsmsbillingtan) { psmsbillingtan = pPsmsbillingtan; }

	/**
	 * The server status as recorded by the last status answer: SUCCESS once the payment is
	 * completed, else PENDING.
	 */
	public PaymentStatus getStatus() {
		// Only paymentcompleted counts; success, errors and the other flags play no part, so a
		// failed payment that never completed also reads PENDING.
		return paymentcompleted ? PaymentStatus.SUCCESS : PaymentStatus.PENDING;
	}
}
