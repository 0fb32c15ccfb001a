/*
 * Wraps a java.util.Locale and exposes its language and country codes for matching against message
 * texts.
 */
package com.mironix.android.rt.impl.model;

import java.util.Locale;

public class MironixLocale {

	private final Locale locale;

	public MironixLocale(Locale pLocale) {
		// pLocale must not be null, because every getter calls it without a check.
		locale = pLocale;
	}

	public String getLanguage() { return locale.getLanguage(); }
	public String getCountry() { return locale.getCountry(); }
	public Locale getJavaLocale() { return locale; }
}
