/*
 * Holds a project id, an in-app purchase id and a checksum for a status query; the fields can only
 * be set.
 */
package com.mironix.android.rt.impl.ws.model;

public class StatusReq {

	private long projectid;
	private String inapppurchaseid;
	private String checksum;

	public void setProjectid(long pProjectid) { projectid = pProjectid; }
	public void setInapppurchaseid(String pInapppurchaseid) { inapppurchaseid = pInapppurchaseid; }
	public void setChecksum(String pChecksum) { checksum = pChecksum; }
}
