/*
 * Mutable implementation of IMironixResult whose fields all have plain getters and setters with no
 * validation. The code that fills it decides which fields matter for each status.
 */
package com.mironix.android.api.impl;

import com.mironix.android.api.IMironixResult;
import com.mironix.android.rt.impl.broadcast.PSMSType;

public class MironixResult implements IMironixResult {

    /**
     * Unset fields keep Java defaults, so a result with only a status set reports a null id,
     * confirmed false, amount 0.0 and errorCode 0.
     */
    private MironixStatus status;
    private String inappPurchaseId;
    private boolean confirmed;
    private PSMSType billing;
    private String currency;
    private double amount;
    private String country;
    private String msisdn;
    private String myId;
    /**
     * Both error numbers default to 0, which gives no separate marker for "not set".
     */
    private long errorCode;
    private String errorMessage;
    private int errorDetail;

    public MironixStatus getStatus() { return status; }
    public void setStatus(MironixStatus pStatus) { status = pStatus; }
    public String getInappPurchaseId() { return inappPurchaseId; }
    public void setInappPurchaseId(String pId) { inappPurchaseId = pId; }
    public boolean isConfirmed() { return confirmed; }
    public void setConfirmed(boolean pConfirmed) { confirmed = pConfirmed; }
    public PSMSType getBilling() { return billing; }
    public void setBilling(PSMSType pBilling) { billing = pBilling; }
    public String getCurrency() { return currency; }
    public void setCurrency(String pCurrency) { currency = pCurrency; }
    public double getAmount() { return amount; }
    public void setAmount(double pAmount) { amount = pAmount; }
    public String getCountry() { return country; }
    public void setCountry(String pCountry) { country = pCountry; }
    public String getMsisdn() { return msisdn; }
    public void setMsisdn(String pMsisdn) { msisdn = pMsisdn; }
    public String getMyId() { return myId; }
    public void setMyId(String pMyId) { myId = pMyId; }
    public long getErrorCode() { return errorCode; }
    public void setErrorCode(long pErrorCode) { errorCode = pErrorCode; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String pErrorMessage) { errorMessage = pErrorMessage; }
    public int getErrorDetail() { return errorDetail; }
    public void setErrorDetail(int pErrorDetail) { errorDetail = pErrorDetail; }

    @Override
    public String toString() {
        // Prints amount and currency together, for example "amount=1.5 EUR". Unlike
        // MironixPurchase.toString, it leaves nothing out, msisdn included.
        return "MironixResult{status=" + status + ", inappPurchaseId=" + inappPurchaseId + ", confirmed=" + confirmed
                + ", billing=" + billing + ", amount=" + amount + " " + currency + ", country=" + country
                + ", msisdn=" + msisdn + ", myId=" + myId + ", errorCode=" + errorCode + ", errorMessage="
                + errorMessage + ", errorDetail=" + errorDetail + "}";
    }
}
