/*
 * Reads price-related format strings from message resources through MessageResourceManager and
 * turns them into display values. getMoneyTemplate and getNumberFormat substitute defaults when
 * the resource is empty or is the literal text "null". getDisplayPriceFormat passes its text
 * through unchanged, and getDisplayRateInfo only maps null to an empty string. Every method can
 * throw InvalidConfigurationException from the resource load.
 */
package com.mironix.android.rt.impl.localisation;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.model.MironixLocale;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.enums.MessageResourceKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class PriceFormattingService {

	private PriceFormattingService() {
	}

	public static <T extends MironixActivity> String getDisplayPriceFormat(T pMironixActivity, MironixSession pSession)
			throws InvalidConfigurationException {
		return MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_PRICE_FORMAT_ONETIME,
				pSession, pMironixActivity);
	}

	public static <T extends MironixActivity> String getMoneyTemplate(T pMironixActivity, MironixSession pSession)
			throws InvalidConfigurationException {
		String value = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_PRICE_FORMAT_MONEYFORMAT,
				pSession, pMironixActivity);
		// The fallback template is chosen by the country's ISO code, and this needs getCountryBO
		// to be non-null. For "US" the symbol comes first, so symbol "$" and amount "4.99" give
		// "$4.99". For other countries the amount comes first, followed by a space and the symbol.
		if (value == null || value.isEmpty() || "null".equals(value)) {
			if ("US".equalsIgnoreCase(pSession.getCountryBO().getIsocode())) {
				value = "$CURRENCYSYMBOL$$GROSSAMOUNT$";
			} else {
				value = "$GROSSAMOUNT$ $CURRENCYSYMBOL$";
			}
		}
		return value;
	}

	public static <T extends MironixActivity> String getDisplayRateInfo(MironixLocale pLocale, boolean pMulti,
			MironixSession pSession, T pMironixActivity) throws InvalidConfigurationException {
		MessageResourceKey rateInfo;
		// pMulti selects the multi-message variant of the rate text.
		if (pMulti) {
			rateInfo = MessageResourceKey.KEY_RATE_INFO_ONETIME_MULTI;
		} else {
			rateInfo = MessageResourceKey.KEY_RATE_INFO_ONETIME;
		}
		String value = MessageResourceManager.loadMessageResourceText(rateInfo, pSession, pMironixActivity);
		if (value == null) {
			value = "";
		}
		return value;
	}

	public static <T extends MironixActivity> NumberFormat getNumberFormat(MironixSession pSession, T pMironixActivity)
			throws InvalidConfigurationException {
		String pattern = getFormatValue(pSession, MessageResourceKey.KEY_PRICE_FORMAT_NUMBERPATTERN, pMironixActivity);
		NumberFormat nf;
		// An empty or "null" pattern falls back to the locale's standard number format. Otherwise
		// the pattern is combined with the locale's symbols; for example, pattern "#,##0.00" in a
		// German locale formats 1234.5 as "1.234,50".
		if (pattern == null || pattern.isEmpty() || "null".equals(pattern)) {

			nf = NumberFormat.getNumberInstance(pSession.getLocale().getJavaLocale());
		} else {

			nf = new DecimalFormat(pattern, new DecimalFormatSymbols(pSession.getLocale().getJavaLocale()));

		}
		return nf;
	}

	/**
	 * Empty and "null" results are normalised to null, so callers only have to test for one case.
	 */
	private static <T extends MironixActivity> String getFormatValue(MironixSession pSession,
			MessageResourceKey pPriceFormat, T pMironixActivity) throws InvalidConfigurationException {
		String value = MessageResourceManager.loadMessageResourceText(pPriceFormat, pSession, pMironixActivity);
		if (value == null || value.isEmpty() || "null".equals(value)) {
			value = null;
		}
		return value;
	}

}
