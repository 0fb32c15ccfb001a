/*
 * A request carrying a project id, an in-app purchase id, a billing TAN and a checksum. Callers
 * fill every field through setters, and only the purchase id can be read back.
 */
package com.mironix.android.rt.impl.ws.model;

/**
 * Tells the server that the confirmation SMS with this billing TAN has arrived.
 */
public class ConfirmSmsReceivedReq {

	private long projectid;
	private String inapppurchaseid;
	private String billingtan;
	private String checksum;

	public void setProjectid(long pProjectid) { projectid = pProjectid; }
	public String getInApppurchaseid() { return inapppurchaseid; }
	public void setInApppurchaseid(String pInapppurchaseid) { inapppurchaseid = pInapppurchaseid; }
	public void setBillingtan(String pBillingtan) { billingtan = pBillingtan; }
	public void setChecksum(String pChecksum) { checksum = pChecksum; }
}
