/*
 * Read-only view of a payment outcome: status, confirmation, billing channel, amount and currency,
 * country, buyer number and ids, plus an error code, message and detail.
 */
package com.mironix.android.api;

import com.mironix.android.api.impl.MironixStatus;
import com.mironix.android.rt.impl.broadcast.PSMSType;

/**
 * The outcome of a payment as handed to {@link MironixActivity#paymentResult(IMironixResult)}.
 */
public interface IMironixResult {

    MironixStatus getStatus();

    String getInappPurchaseId();

    boolean isConfirmed();

    PSMSType getBilling();

    String getCurrency();

    double getAmount();

    String getCountry();

    String getMsisdn();

    String getMyId();

    long getErrorCode();

    String getErrorMessage();

    int getErrorDetail();
}
