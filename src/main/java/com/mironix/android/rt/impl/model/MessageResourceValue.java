/*
 * Groups the localized variants of one text key; JsonParser fills messageResources from a JSON
 * array, one MessageResource bean per element.
 */
package com.mironix.android.rt.impl.model;

import java.util.List;

/**
 * The texts of one key, one per language/country; the default has empty language and country.
 */
public class MessageResourceValue {

	private String key;
	private List<MessageResource> messageResources;

	public String getKey() { return key; }
	public List<MessageResource> getMessageResources() { return messageResources; }
}
