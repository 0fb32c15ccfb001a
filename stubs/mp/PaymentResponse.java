// Stand-in for Fortumo's PaymentResponse: how a payment ended.
package mp;

public class PaymentResponse {
	public static final int BILLED = 1;
	public static final int PENDING = 2;
	public static final int CANCELED = 3;
	public static final int FAILED = 4;

	private final int status;

	PaymentResponse(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
