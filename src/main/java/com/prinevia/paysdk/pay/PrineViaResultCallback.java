/*
 * Reports the outcome of a single payment: success, error code, or an order still in progress.
 */
package com.prinevia.paysdk.pay;

public interface PrineViaResultCallback {
	void onPaymentSuccess(PrineViaOrder prineviaOrder);
	void onPaymentError(PrineVia.ErrorCode errorCode);
	void onPaymentInprogress(PrineViaOrder orderInfo);
}
