package com.mironix.android.rt.impl.util;

/**
 * Names of the bundled image resources.
 */
public enum Images {

	/**
	 * Each string is the base name of a bundled png, matched exactly including case. Changing a
	 * string requires the file name to match.
	 */
	CHECK("check"), QUESTIONMARK("questionmark"), QUESTIONMARK_FLAT("questionmark_flat"), RECYCLE("recycle"), CROSS(
			"navigate_cross"), SHOPPINGBAG("shoppingbag"), SHOPPINGCART("shoppingcart"), SHOPPINGCART_EMPTY(
			"shoppingcart_empty"), WARNING("warning"), CHECK_FLAT("check_flat"), HELP("help"), INFORMATION(
			"information"), CROSS_SMALL("navigate_cross_small"), MAIL_EARTH("mail_earth"), CONTRACT("contract"), SCROLL(
			"scroll"), RECYCLE_FLAT("recycle_flat"), SHOPPINGCART_FLAT("shoppingcart_flat"), WARNING_FLAT(
			"warning_flat"), MIRONIX_LOGO_WHITE("mironix_Logo_white_ohne_claim");

	/** The image name. */
	private final String text;

	/**
	 * Instantiates a new Images.
	 * 
	 * @param pText
	 *            image name
	 */
	private Images(final String pText) {
		text = pText;
	}

	/**
	 * ToString.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// ImageLoader uses this text both as cache key and as part of the resource path.
		return text;
	}
}
