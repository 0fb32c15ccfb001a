/*
 * Holds the project id, the checksum of the texts already held and a request checksum; unlike
 * ProjectReq, the data checksum can be read back.
 */
package com.mironix.android.rt.impl.ws.model;

/**
 * Asks for the project's texts; the server answers only when its data checksum differs.
 */
public class TextKeyReq {

	private long projectid;
	private String datachecksum;
	private String checksum;

	public void setProjectid(long pProjectid) { projectid = pProjectid; }
	public String getDatachecksum() { return datachecksum; }
	public void setDatachecksum(String pDatachecksum) { datachecksum = pDatachecksum; }
	public void setChecksum(String pChecksum) { checksum = pChecksum; }
}
