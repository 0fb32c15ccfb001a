// Stand-in for Fortumo's PaymentRequest: the service and product of one payment.
package mp;

public class PaymentRequest {
	private String serviceId;
	private String productName;

	public String getServiceId() {
		return serviceId;
	}

	public String getProductName() {
		return productName;
	}

	public static class PaymentRequestBuilder {
		private final PaymentRequest request = new PaymentRequest();

		/**
		 * Secret, display string and consumable flag are dropped; Fortumo's builder keeps them.
		 */
		public void setService(String serviceId, String secret) {
			request.serviceId = serviceId;
		}

		public void setDisplayString(String displayString) {
		}

		public void setProductName(String productName) {
			request.productName = productName;
		}

		public void setConsumable(boolean consumable) {
		}

		public PaymentRequest build() {
			return request;
		}
	}
}
