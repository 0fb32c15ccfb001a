/*
 * One localized text with its language and country, filled by JsonParser through the JSON member
 * of each field's name.
 */
package com.mironix.android.rt.impl.model;

public class MessageResource {

	private String language;
	private String country;
	private String value;

	public String getLanguage() { return language; }
	public String getCountry() { return country; }
	public String getValue() { return value; }
}
