package com.evsara.snsutils;

/**
 * Told the game server's answer to a payment report (SNSPaymentSendRequest).
 */
public interface SNSPaymentSendListener {

	/** The server answered; verifyResult tells whether it has the payment as paid. */
	void onVerifySuccess(boolean verifyResult, String transactionId);

	/** The report did not reach the server or its answer was not understood. */
	void onVerifyFailed(String errorID);
}
