/*
 * Receives order batches that PrineViaService sorts into success and error.
 */
package com.prinevia.paysdk.pay;

import java.util.List;

public interface PrineViaProCallback {
	
	/*CYPay抽象的錯誤的付費通知回調*/
	void onPayError(List<PrineViaOrder> errorOrder);
	
	/*CYPay抽象的付費成功的通知回調*/
	void onPaySuccess(List<PrineViaOrder> successOrder);
}
