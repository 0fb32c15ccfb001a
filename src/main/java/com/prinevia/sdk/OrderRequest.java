/*
 * Collects the fields of a new order through setters and serializes them for the pay server,
 * adding a token computed from five of the fields and the app secret. All fields must be set
 * before getToken or toJson is called, because the token is computed at that moment.
 */
package com.prinevia.sdk;

import com.prinevia.paysdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the pay server for a new order of one product. The app secret itself is not sent; the
 * token signs the order with it.
 */
public class OrderRequest {
	private String clientOrderId;
	private String productId;
	private String orderType;
	private String quantity;
	private String userName;
	/**
	 * Sent as a JSON boolean, not as a string like the other fields.
	 */
	private boolean reorder;
	private String extra;
	private String deviceId;
	private String appSecret;

	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setReorder(boolean reorder) {
		this.reorder = reorder;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getToken() {
		// Concatenates clientOrderId, productId, quantity, deviceId and appSecret in that order
		// and hashes the result; for example "c1", "p2", "1", "d" and "s" hash "c1p21ds", and an
		// unset field adds the text "null".
		return Utils.md5(clientOrderId + productId + quantity + deviceId + appSecret);
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("clientOrderId", clientOrderId).put("productId", productId)
				.put("orderType", orderType).put("quantity", quantity).put("userName", userName)
				.put("reorder", reorder).put("extra", extra).put("deviceId", deviceId).put("token", getToken());
	}
}
