/*
 * Root bean that JsonParser.deserializeMessageResourceList builds; each field takes the JSON
 * member of the same name, and resources holds one entry per text key.
 */
package com.mironix.android.rt.impl.model;

import java.util.List;

/**
 * All texts of a project.
 */
public class MessageResourceList {

	private String datachecksum;
	private long creationDate;
	private List<MessageResourceValue> resources;

	public String getDatachecksum() { return datachecksum; }
	public long getCreationDate() { return creationDate; }
	public List<MessageResourceValue> getResources() { return resources; }
}
