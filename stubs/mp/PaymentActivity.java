// Stand-in for Fortumo's PaymentActivity: makePayment answers unpaid (FAILED) unless a test set another status.
package mp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PaymentActivity extends Activity {
	private static int nextStatus = PaymentResponse.FAILED;
	private static PaymentRequest lastRequest;

	/** Test hook: how the next payment ends (one of PaymentResponse's statuses). */
	public static synchronized void setNextStatus(int status) {
		nextStatus = status;
	}

	public static synchronized PaymentRequest getLastRequest() {
		return lastRequest;
	}

	protected void makePayment(PaymentRequest request) {
		final PaymentResponse response;
		synchronized (PaymentActivity.class) {
			lastRequest = request;
			response = new PaymentResponse(nextStatus);
			nextStatus = PaymentResponse.FAILED;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				switch (response.getStatus()) {
				case PaymentResponse.BILLED:
					onPaymentSuccess(response);
					break;
				case PaymentResponse.PENDING:
					onPaymentPending(response);
					break;
				case PaymentResponse.CANCELED:
					onPaymentCanceled(response);
					break;
				default:
					onPaymentFailed(response);
					break;
				}
			}
		});
	}

	protected void onPaymentSuccess(PaymentResponse response) {
	}

	protected void onPaymentPending(PaymentResponse response) {
	}

	protected void onPaymentCanceled(PaymentResponse response) {
	}

	protected void onPaymentFailed(PaymentResponse response) {
	}
}
