/*
 * Two user types, each tied to a string value that PrineViaUser writes when it is parcelled.
 */
package com.prinevia.paysdk.user;

public enum PrineViaUserType {
	RELEASE_USER("0"),
	TEST_USER("4");

	private String value;
	private PrineViaUserType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Only RELEASE_USER's value maps to RELEASE_USER and every other non-null string yields
	 * TEST_USER; value must not be null.
	 */
	public static PrineViaUserType getTypeByValue(String value) {
		PrineViaUserType result = null;
		if (value.equals(PrineViaUserType.RELEASE_USER.getValue())) {
			result = PrineViaUserType.RELEASE_USER;
		} else {
			result = PrineViaUserType.TEST_USER;
		}
		return result;
	}
	
}
