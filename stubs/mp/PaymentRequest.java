// Stand-in for Fortumo's PaymentRequest: the service, display text and product of one payment.
package mp;

public class PaymentRequest {
	private String serviceId;
	private String secret;
	private String displayString;
	private String productName;
	private boolean consumable;

	public String getServiceId() {
		return serviceId;
	}

	public String getSecret() {
		return secret;
	}

	public String getProductName() {
		return productName;
	}

	public static class PaymentRequestBuilder {
		private final PaymentRequest request = new PaymentRequest();

		public void setService(String serviceId, String secret) {
			request.serviceId = serviceId;
			request.secret = secret;
		}

		public void setDisplayString(String displayString) {
			request.displayString = displayString;
		}

		public void setProductName(String productName) {
			request.productName = productName;
		}

		public void setConsumable(boolean consumable) {
			request.consumable = consumable;
		}

		public PaymentRequest build() {
			return request;
		}
	}
}
