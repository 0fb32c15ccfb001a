/*
 * Lists the placeholder tokens that message texts can carry, from the buyer number and the prices
 * to the support and legal links.
 */
package com.mironix.android.rt.impl.localisation;

/**
 * The $NAME$ tokens a message text may hold; SessionValueProvider gives their values.
 */
public enum PlaceHolder {
	NULL, MSISDN, SERVICENAME, PRODUCTNAME, MERCHANTNAME, AMOUNT, MONEY, TARIFF, NETAMOUNT, GROSSAMOUNT,
	VATPERCENTAGE, CURRENCY, CURRENCY_LEFT, CURRENCYSYMBOL, CURRENCYSYMBOL_LEFT, RATE_INFO, SUPPORT_URL,
	SUPPORT_MAIL, TERMS_URL, IMPRINT_URL
}
