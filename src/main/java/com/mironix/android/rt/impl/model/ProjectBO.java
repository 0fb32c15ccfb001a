/*
 * Root bean that JsonParser.deserializeProjectBO builds from the project JSON; every field has
 * only a getter and is filled by member name, lists and maps included.
 */
package com.mironix.android.rt.impl.model;

import java.util.List;
import java.util.Map;

/**
 * The project configuration: its buttons with their countries and tariffs, and the project-wide
 * settings.
 */
public class ProjectBO {

	private long id;
	private String datachecksum;
	private long creationDate;
	private String merchantname;
	private List<ButtonBO> buttons;
	/** MCC followed by MNC, e.g. "26201". */
	private List<String> excludedNetworks;
	/**
	 * Keyed by the MCC string, with a list of strings per key, read from a JSON object whose
	 * values are arrays.
	 */
	private Map<String, List<String>> mccToSupportedLanguage;
	/** MNC to whether the terms checkbox is shown. */
	private Map<String, Boolean> serviceProviderBoToTermsCheckboxRequired;

	public long getId() { return id; }
	public String getDatachecksum() { return datachecksum; }
	public long getCreationDate() { return creationDate; }
	public String getMerchantname() { return merchantname; }
	public List<ButtonBO> getButtons() { return buttons; }
	public List<String> getExcludedNetworks() { return excludedNetworks; }
	public Map<String, List<String>> getMccToSupportedLanguage() { return mccToSupportedLanguage; }
	public Map<String, Boolean> getServiceProviderBoToTermsCheckboxRequired() { return serviceProviderBoToTermsCheckboxRequired; }
}
