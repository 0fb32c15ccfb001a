/*
 * One tariff as read from the project JSON: identifiers, the keyword and shortcode of the order
 * SMS, price parts, currency, SMS count, premium SMS type, an optional handshake and the target
 * network. Every field has only a getter and is set by name through reflection.
 */
package com.mironix.android.rt.impl.model;

import com.mironix.android.rt.impl.broadcast.PSMSType;

/**
 * One tariff of a country: price, shortcode and keyword of the order SMS, and the network it is
 * meant for.
 */
public class TariffDetailBO {

	private long tariffdetailid;
	private long buttonTariffId;
	private long keywordId;
	private String keyword;
	private String shortcode;
	/**
	 * The double fields take any JSON number, so 2 and 2.0 both read as 2.0.
	 */
	private double amount;
	private double netpart;
	private double vatpctage;
	private String currency;
	private String currencySymbol;
	private int nofbillingsms;
	/**
	 * Read from the enum constant's exact name; an unknown name makes the whole read fail with a
	 * JSONException.
	 */
	private PSMSType psmstype;
	private HandshakeBO handshake;
	private boolean defaultTariffDetail;
	/** MNC of the network. */
	private String serviceprovider;
	/**
	 * The MCC that goes with the MNC in serviceprovider.
	 */
	private String serviceproviderMcc;

	public long getTariffdetailid() { return tariffdetailid; }
	public long getButtonTariffId() { return buttonTariffId; }
	public long getKeywordId() { return keywordId; }
	public String getKeyword() { return keyword; }
	public String getShortcode() { return shortcode; }
	public double getAmount() { return amount; }
	public double getNetpart() { return netpart; }
	public double getVatpctage() { return vatpctage; }
	public String getCurrency() { return currency; }
	public String getCurrencySymbol() { return currencySymbol; }
	public int getNofbillingsms() { return nofbillingsms; }
	public PSMSType getPsmstype() { return psmstype; }
	public HandshakeBO getHandshake() { return handshake; }
	public boolean isDefaultTariffDetail() { return defaultTariffDetail; }
	public String getServiceprovider() { return serviceprovider; }
	public String getServiceproviderMcc() { return serviceproviderMcc; }
}
