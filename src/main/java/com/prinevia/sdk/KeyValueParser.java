/*
 * Parses a channel's settings text once. getString throws ConfigParseException when the key is
 * absent, while optString never throws.
 */
package com.prinevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a channel's settings (the product's "other" field, a JSON object).
 */
public class KeyValueParser {
	private final JSONObject values;

	public KeyValueParser(String text) throws ConfigParseException {
		// Null text, as from a product without other, is reported as missing settings rather than
		// as a NullPointerException.
		if (text == null)
			throw new ConfigParseException("No channel settings");
		try {
			values = new JSONObject(text);
		} catch (JSONException e) {
			throw new ConfigParseException("Bad channel settings: " + e.getMessage());
		}
	}

	public String getString(String key) throws ConfigParseException {
		if (!values.has(key))
			throw new ConfigParseException("Missing channel setting " + key);
		// A present key with a non-string value is returned in its string form.
		return values.optString(key);
	}

	public String optString(String key) {
		return values.optString(key);
	}
}
