/*
 * The setters collect AstroPay fields into one JSON object, each under AstroPay's own key name,
 * while the target URL is kept apart. AstroPayTask sends toJson's object to getUrl.
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an AstroPay card transaction; sent to the AstroPay API at url, not to the pay server.
 */
public class AstroPayRequest {
	private String url;
	/**
	 * toJson returns this same object rather than a copy, so a setter called later still changes
	 * what is sent.
	 */
	private final JSONObject fields = new JSONObject();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The checked JSONException becomes an unchecked one named after the key, so the setters need
	 * no throws clause. In org.json, a null value removes the key instead of storing it.
	 */
	private void put(String key, String value) {
		try {
			fields.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	public void setLogin(String login) {
		put("login", login);
	}

	public void setTransKey(String transKey) {
		put("trans_key", transKey);
	}

	public void setInvoiceNum(String invoiceNum) {
		put("invoice", invoiceNum);
	}

	public void setAmount(String amount) {
		put("amount", amount);
	}

	public void setUniqueId(String uniqueId) {
		put("unique_id", uniqueId);
	}

	public void setSignature(String signature) {
		put("signature", signature);
	}

	public void setCurrency(String currency) {
		put("currency", currency);
	}

	public void setUrlOk(String urlOk) {
		put("url_ok", urlOk);
	}

	public void setSiteUrl(String siteUrl) {
		put("site_url", siteUrl);
	}

	public void setLanguage(String language) {
		put("language", language);
	}

	public void setType(String type) {
		put("type", type);
	}

	JSONObject toJson() {
		return fields;
	}
}
