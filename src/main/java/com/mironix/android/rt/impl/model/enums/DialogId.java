/*
 * Maps each dialog kind to an int id taken from ViewIdGenerator when the enum class initializes,
 * and keeps a reverse table from id back to constant. getDialogIdFor gives the constant for an id
 * received elsewhere.
 */
package com.mironix.android.rt.impl.model.enums;

import com.mironix.android.rt.impl.util.ViewIdGenerator;

import java.util.HashMap;
import java.util.Map;

public enum DialogId {

	/**
	 * Ids are fixed once per class load, in declaration order, and are not constants in the
	 * source.
	 */
	LOADING_DIALOG(ViewIdGenerator.generateViewId()),
	SEND_SMS_DIALOG(ViewIdGenerator.generateViewId()),
	DOUBLE_CONFIRM_DIALOG(ViewIdGenerator.generateViewId()),
	INFO_DIALOG(ViewIdGenerator.generateViewId()),
	PROCESSING_DIALOG(ViewIdGenerator.generateViewId()),
	PAYMENT_SUCCESFUL_DIALOG(ViewIdGenerator.generateViewId()),
	PAYMENT_NOT_CONFIRMED_DIALOG(ViewIdGenerator.generateViewId()),
	PAYMENT_FAILED_DIALOG(ViewIdGenerator.generateViewId()),
	DEFAULT_PAYMENT_FAILED_DIALOG(ViewIdGenerator.generateViewId());

	private int id;

	DialogId(int pId) {
		this.id = pId;
	}

	public int getId() {
		return id;
	}

	/**
	 * Registration happens in the static block rather than the constructor because the
	 * constructors run before this map is created.
	 */
	private static final Map<Integer, DialogId> ENUM_MAP = new HashMap<>();

	static {
		// A repeated id would make a later put replace the earlier entry.
		ENUM_MAP.put(LOADING_DIALOG.getId(), LOADING_DIALOG);
		ENUM_MAP.put(SEND_SMS_DIALOG.getId(), SEND_SMS_DIALOG);
		ENUM_MAP.put(DOUBLE_CONFIRM_DIALOG.getId(), DOUBLE_CONFIRM_DIALOG);
		ENUM_MAP.put(INFO_DIALOG.getId(), INFO_DIALOG);
		ENUM_MAP.put(PROCESSING_DIALOG.getId(), PROCESSING_DIALOG);
		ENUM_MAP.put(PAYMENT_SUCCESFUL_DIALOG.getId(), PAYMENT_SUCCESFUL_DIALOG);
		ENUM_MAP.put(PAYMENT_NOT_CONFIRMED_DIALOG.getId(), PAYMENT_NOT_CONFIRMED_DIALOG);
		ENUM_MAP.put(PAYMENT_FAILED_DIALOG.getId(), PAYMENT_FAILED_DIALOG);
		ENUM_MAP.put(DEFAULT_PAYMENT_FAILED_DIALOG.getId(), DEFAULT_PAYMENT_FAILED_DIALOG);
	}

	/**
	 * HashMap.get returns null for an id no constant holds.
	 */
	public static DialogId getDialogIdFor(int pId) {
		return ENUM_MAP.get(pId);
	}

}
