/*
 * Read-only bean for a tariff's handshake data; with only getters, its fields can be filled only
 * by reflection, as JsonParser does by field name.
 */
package com.mironix.android.rt.impl.model;

/**
 * A tariff's handshake: the SMS from the shortcode that must be answered with the keyword.
 */
public class HandshakeBO {

	private String keyword;
	private String shortcode;
	private String messageRegexp;

	public String getKeyword() { return keyword; }
	public String getShortcode() { return shortcode; }
	public String getMessageRegexp() { return messageRegexp; }
}
