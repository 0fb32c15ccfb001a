package com.evsara.snsutils;

import org.atteo.evo.inflector.English;

/**
 * English plurals (org.atteo evo-inflector).
 */
public class EvoEnglishInflector {

	/** The word's form for count things, e.g. ("life", 2) gives "lives". */
	public static String plural(String word, int count) {
		return English.plural(word, count);
	}
}
