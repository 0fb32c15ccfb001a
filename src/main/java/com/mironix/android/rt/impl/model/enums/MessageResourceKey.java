/*
 * Lists the message resource keys used for dialog texts, price formatting and rate info, each
 * carrying its dotted lookup string. toString gives that string, and the two equals overloads
 * compare it with a raw string or another key. getTextKeyList picks out the display-text subset so
 * callers can treat those keys apart from the formatting ones.
 */
package com.mironix.android.rt.impl.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum MessageResourceKey {

	/**
	 * Every constant from here through KEY_INAPP_SDK_FINALPAGE_HEADLINE_SUPPORT also appears in
	 * getTextKeyList. A new text key has to be added there as well, or callers of that list will
	 * not see it.
	 */
	KEY_INAPP_SDK_CONFIRMDIALOG_MESSAGE("inapp.sdk.confirmdialog.message"),
	KEY_INAPP_SDK_CONFIRMDIALOG_CONTINUE("inapp.sdk.confirmdialog.continue"),
	KEY_INAPP_SDK_CONFIRMDIALOG_TITLE("inapp.sdk.confirmdialog.title"),
	KEY_INAPP_SDK_CONFIRMDIALOG_SUBTITLE("inapp.sdk.confirmdialog.subtitle"),
	KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_TITLE(
			"inapp.sdk.confirmdialog.confirmation.title"),
	KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_MESSAGE(
			"inapp.sdk.confirmdialog.confirmation.message"),
	KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_CONTINUE(
			"inapp.sdk.confirmdialog.confirmation.continue"),
	KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_ABORT("inapp.sdk.confirmdialog.confirmation.abort"),
	KEY_INAPP_SDK_INFODIALOG_TABS_INFO("inapp.sdk.infodialog.tabs.info"),
	KEY_INAPP_SDK_INFODIALOG_TABS_TERMS("inapp.sdk.infodialog.tabs.terms"),
	KEY_INAPP_SDK_INFODIALOG_TABS_IMPRINT("inapp.sdk.infodialog.tabs.imprint"),
	KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT("inapp.sdk.infodialog.tabs.support"),
	KEY_INAPP_SDK_GENERAL_LABEL_PRODUCT("inapp.sdk.general.label.product"),
	KEY_INAPP_SDK_GENERAL_LABEL_MERCHANT("inapp.sdk.general.label.merchant"),
	KEY_INAPP_SDK_GENERAL_LABEL_AMOUNT("inapp.sdk.general.label.amount"),
	KEY_INAPP_SDK_GENERAL_LABEL_LOADING("inapp.sdk.general.label.loading"),
	KEY_INAPP_SDK_GENERAL_LABEL_PRICE("inapp.sdk.general.label.price"),
	KEY_INAPP_SDK_PROGRESSDIALOG_TITLE("inapp.sdk.progressdialog.title"),
	KEY_INAPP_SDK_PROGRESSDIALOG_MESSAGE("inapp.sdk.progressdialog.message"),
	KEY_INAPP_SDK_FINALPAGE_ERROR_TITLE("inapp.sdk.finalpage.error.title"),
	KEY_INAPP_SDK_FINALPAGE_ERROR_HEADLINE("inapp.sdk.finalpage.error.headline"),
	KEY_INAPP_SDK_FINALPAGE_ERROR_MESSAGE("inapp.sdk.finalpage.error.message"),
	KEY_INAPP_SDK_FINALPAGE_CONTINUE("inapp.sdk.finalpage.continue"),
	KEY_INAPP_SDK_FINALPAGE_INPROGRESS_TITLE("inapp.sdk.finalpage.inprogress.title"),
	KEY_INAPP_SDK_FINALPAGE_INPROGRESS_HEADLINE("inapp.sdk.finalpage.inprogress.headline"),
	KEY_INAPP_SDK_FINALPAGE_INPROGRESS_MESSAGE("inapp.sdk.finalpage.inprogress.message"),
	KEY_INAPP_SDK_FINALPAGE_SUCCESS_TITLE("inapp.sdk.finalpage.success.title"),
	KEY_INAPP_SDK_FINALPAGE_SUCCESS_HEADLINE("inapp.sdk.finalpage.success.headline"),
	KEY_INAPP_SDK_FINALPAGE_SUCCESS_MESSAGE("inapp.sdk.finalpage.success.message"),
	KEY_INAPP_SDK_DISCLAIMER("inapp.sdk.general.disclaimer"),
	KEY_INAPP_SDK_PRODUCT_REPLACER("inapp.sdk.general.productreplacer"),
	KEY_INAPP_SDK_CONFIRMDIALOG_TERMS_CHECKBOX("inapp.sdk.confirmdialog.terms.checkbox"),
	KEY_INAPP_SDK_TERMS_URL("inapp.sdk.terms.url"),
	KEY_INAPP_SDK_IMPRINT_URL("inapp.sdk.imprint.url"),
	KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT_MESSAGE("inapp.sdk.infodialog.tabs.support.message"),
	KEY_INAPP_SDK_SUPPORT_URL("inapp.sdk.support.url"),
	KEY_INAPP_SDK_SUPPORT_MAIL("inapp.sdk.support.mail"),
	KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT_CONTACT("inapp.sdk.infodialog.tabs.support.contact"),
	KEY_INAPP_SDK_FINALPAGE_HEADLINE_SUPPORT("inapp.sdk.finalpage.headline.support"),

	/**
	 * These keys and the rate info keys below are kept out of getTextKeyList.
	 */
	KEY_PRICE_FORMAT_ONETIME("priceformat.onetime"),
	KEY_PRICE_FORMAT_NUMBERPATTERN("priceformat.numberFormatPattern"),
	KEY_PRICE_FORMAT_MONEYFORMAT("priceformat.moneyFormatPattern"),

	KEY_RATE_INFO_ONETIME("rateinfo.onetime"),
	KEY_RATE_INFO_ONETIME_MULTI("rateinfo.onetime.multi");

	/**
	 * This is the dotted lookup string, which is not the constant name.
	 */
	private final String text;

	MessageResourceKey(String pText) {
		this.text = pText;
	}

	/**
	 * toString returns the lookup string, not name(), so string building and concatenation yield
	 * the resource key. For example, KEY_INAPP_SDK_TERMS_URL gives "inapp.sdk.terms.url".
	 */
	@Override
	public String toString() {
		return text;
	}

	/**
	 * This overload does not override Object.equals. An argument whose static type is Object still
	 * reaches the enum's identity equals. A null argument returns false.
	 */
	public boolean equals(String pEqualsString) {
		return this.text.equals(pEqualsString);
	}

	/**
	 * Because MessageResourceKey constants are unique, comparing their strings matches identity
	 * unless two constants share a string. A null pKey throws NullPointerException at
	 * pKey.toString().
	 */
	public boolean equals(MessageResourceKey pKey) {
		return this.text.equals(pKey.toString());
	}

	/**
	 * @return list of keys that represent display texts (price format and rate info keys are not
	 * included).
	 */
	public static List<MessageResourceKey> getTextKeyList() {
		// A new mutable list is built on every call, so callers may change it without affecting
		// others. The order mostly follows declaration, but SUPPORT_URL and SUPPORT_MAIL come
		// last, after SUPPORT_CONTACT and HEADLINE_SUPPORT. The list holds 39 keys, one for each
		// inapp.sdk constant.
		List<MessageResourceKey> list = new ArrayList<>();
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_MESSAGE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_CONTINUE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_TITLE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_SUBTITLE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_TITLE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_MESSAGE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_CONTINUE);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_CONFIRMATION_ABORT);
		list.add(KEY_INAPP_SDK_INFODIALOG_TABS_INFO);
		list.add(KEY_INAPP_SDK_INFODIALOG_TABS_TERMS);
		list.add(KEY_INAPP_SDK_INFODIALOG_TABS_IMPRINT);
		list.add(KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT);
		list.add(KEY_INAPP_SDK_GENERAL_LABEL_PRODUCT);
		list.add(KEY_INAPP_SDK_GENERAL_LABEL_MERCHANT);
		list.add(KEY_INAPP_SDK_GENERAL_LABEL_AMOUNT);
		list.add(KEY_INAPP_SDK_GENERAL_LABEL_LOADING);
		list.add(KEY_INAPP_SDK_GENERAL_LABEL_PRICE);
		list.add(KEY_INAPP_SDK_PROGRESSDIALOG_TITLE);
		list.add(KEY_INAPP_SDK_PROGRESSDIALOG_MESSAGE);
		list.add(KEY_INAPP_SDK_FINALPAGE_ERROR_TITLE);
		list.add(KEY_INAPP_SDK_FINALPAGE_ERROR_HEADLINE);
		list.add(KEY_INAPP_SDK_FINALPAGE_ERROR_MESSAGE);
		list.add(KEY_INAPP_SDK_FINALPAGE_CONTINUE);
		list.add(KEY_INAPP_SDK_FINALPAGE_INPROGRESS_TITLE);
		list.add(KEY_INAPP_SDK_FINALPAGE_INPROGRESS_HEADLINE);
		list.add(KEY_INAPP_SDK_FINALPAGE_INPROGRESS_MESSAGE);
		list.add(KEY_INAPP_SDK_FINALPAGE_SUCCESS_TITLE);
		list.add(KEY_INAPP_SDK_FINALPAGE_SUCCESS_HEADLINE);
		list.add(KEY_INAPP_SDK_FINALPAGE_SUCCESS_MESSAGE);
		list.add(KEY_INAPP_SDK_DISCLAIMER);
		list.add(KEY_INAPP_SDK_PRODUCT_REPLACER);
		list.add(KEY_INAPP_SDK_CONFIRMDIALOG_TERMS_CHECKBOX);
		list.add(KEY_INAPP_SDK_TERMS_URL);
		list.add(KEY_INAPP_SDK_IMPRINT_URL);
		list.add(KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT_MESSAGE);
		list.add(KEY_INAPP_SDK_INFODIALOG_TABS_SUPPORT_CONTACT);
		list.add(KEY_INAPP_SDK_FINALPAGE_HEADLINE_SUPPORT);
		list.add(KEY_INAPP_SDK_SUPPORT_URL);
		list.add(KEY_INAPP_SDK_SUPPORT_MAIL);

		// Callers that depend on position get this order, not ordinal order.
		return list;
	}

}
