/*
 * A purchase is a set of string parameters plus a type code, and the two getParamValue overloads
 * accept either parameter enum.
 */
package com.mironix.android.api;

import com.mironix.android.api.impl.PurchaseParam;
import com.mironix.android.api.impl.PurchaseParamByButtonId;

/**
 * The start parameters of one payment, keyed by parameter name.
 */
public interface IMironixPurchase {

    String getParamValue(PurchaseParam pParam);

    String getParamValue(PurchaseParamByButtonId pParam);

    /**
     * Only the button-id enum can be written through this interface.
     */
    void putParam(PurchaseParamByButtonId pParam, String pValue);

    /**
     * 1 for a purchase by button id, 2 for a purchase by tariff key.
     */
    int getType();
}
