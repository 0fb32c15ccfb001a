/*
 * Request bean that JsonParser.serializeBuyerInfo writes: each field becomes a JSON member of the
 * same name, so the field names are the wire format. It has only setters, because the serializer
 * reads the fields by reflection, not through getters. Primitive fields are always written, as 0
 * or false when unset, while unset strings are left out.
 */
package com.mironix.android.rt.impl.ws.model;

/**
 * Purchase, device and SIM information sent to the server before the SMS dialog opens.
 */
public class BuyerInfoReq {

	/**
	 * Declaration order does not fix the member order in the output, since getDeclaredFields gives
	 * its fields in no specified order.
	 */
	private long projectid;
	private String inappdid;
	private String inapppurchaseid;
	private String inappuid;
	private String inappAppid;
	private long buttonTariffid;
	private String productname;
	private String myid;
	private String mopaysdkversion;
	private String deviceinfo;
	private long paymentTimestamp;
	private String deviceType;
	private String deviceModel;
	private String reportingId;
	private long keywordId;
	private String msisdn;
	/**
	 * An int, so it is sent as 0 when never set.
	 */
	private int requiredSmsCount;
	private String subscriberId;
	private String networkTypeName;
	private String networkMcc;
	private String networkMnc;
	private String networkCountryIso;
	private String simCountryIso;
	private String simMcc;
	private String simMnc;
	private String simSerialId;
	/**
	 * A primitive, so it is always sent, and reads false when never set.
	 */
	private boolean roaming;
	private int phoneType;
	private String mobileOsVersion;
	private String mobileOsDevice;
	private String mobileModel;
	private String mobileOsProduct;
	private String externalUid;
	private String serviceName;
	private String checksum;

	/**
	 * Setters store their values unchecked, so an empty string is still sent as an empty member;
	 * only null leaves a member out.
	 */
	public void setProjectid(long pProjectid) { projectid = pProjectid; }
	public void setInappdid(String pInappdid) { inappdid = pInappdid; }
	public void setInapppurchaseid(String pInapppurchaseid) { inapppurchaseid = pInapppurchaseid; }
	public void setInappuid(String pInappuid) { inappuid = pInappuid; }
	public void setInappAppid(String pInappAppid) { inappAppid = pInappAppid; }
	public void setButtonTariffid(long pButtonTariffid) { buttonTariffid = pButtonTariffid; }
	public void setProductname(String pProductname) { productname = pProductname; }
	public void setMyid(String pMyid) { myid = pMyid; }
	public void setMopaysdkversion(String pMopaysdkversion) { mopaysdkversion = pMopaysdkversion; }
	public void setDeviceinfo(String pDeviceinfo) { deviceinfo = pDeviceinfo; }
	public void setPaymentTimestamp(long pPaymentTimestamp) { paymentTimestamp = pPaymentTimestamp; }
	public void setDeviceType(String pDeviceType) { deviceType = pDeviceType; }
	public void setDeviceModel(String pDeviceModel) { deviceModel = pDeviceModel; }
	public void setReportingId(String pReportingId) { reportingId = pReportingId; }
	public void setKeywordId(long pKeywordId) { keywordId = pKeywordId; }
	public void setMsisdn(String pMsisdn) { msisdn = pMsisdn; }
	public void setRequiredSmsCount(int pRequiredSmsCount) { requiredSmsCount = pRequiredSmsCount; }
	public void setSubscriberId(String pSubscriberId) { subscriberId = pSubscriberId; }
	public void setNetworkTypeName(String pNetworkTypeName) { networkTypeName = pNetworkTypeName; }
	public void setNetworkMcc(String pNetworkMcc) { networkMcc = pNetworkMcc; }
	public void setNetworkMnc(String pNetworkMnc) { networkMnc = pNetworkMnc; }
	public void setNetworkCountryIso(String pNetworkCountryIso) { networkCountryIso = pNetworkCountryIso; }
	public void setSimCountryIso(String pSimCountryIso) { simCountryIso = pSimCountryIso; }
	public void setSimMcc(String pSimMcc) { simMcc = pSimMcc; }
	public void setSimMnc(String pSimMnc) { simMnc = pSimMnc; }
	public void setSimSerialId(String pSimSerialId) { simSerialId = pSimSerialId; }
	public void setRoaming(boolean pRoaming) { roaming = pRoaming; }
	public void setPhoneType(int pPhoneType) { phoneType = pPhoneType; }
	public void setMobileOsVersion(String pMobileOsVersion) { mobileOsVersion = pMobileOsVersion; }
	public void setMobileOsDevice(String pMobileOsDevice) { mobileOsDevice = pMobileOsDevice; }
	public void setMobileModel(String pMobileModel) { mobileModel = pMobileModel; }
	public void setMobileOsProduct(String pMobileOsProduct) { mobileOsProduct = pMobileOsProduct; }
	public void setExternalUid(String pExternalUid) { externalUid = pExternalUid; }
	public void setServiceName(String pServiceName) { serviceName = pServiceName; }
	public void setChecksum(String pChecksum) { checksum = pChecksum; }

	/**
	 * Prints only a few identifying fields; the number, subscriber, serial and checksum fields
	 * stay out of log output.
	 */
	@Override
	public String toString() {
		return "BuyerInfoReq{projectid=" + projectid + ", inapppurchaseid=" + inapppurchaseid + ", buttonTariffid=" + buttonTariffid
				+ ", productname=" + productname + ", myid=" + myid + ", simMcc=" + simMcc + ", simMnc=" + simMnc + "}";
	}
}
