/*
 * The parameters a button-id purchase may carry; the factory stores their values by these names.
 */
package com.mironix.android.api.impl;

/**
 * Parameters of a purchase started by button id.
 */
public enum PurchaseParamByButtonId {
    APPSECRET, COUNTRY, BUTTON_ID, PAYMENT_MODE, PRODUCT_NAME, SERVICE_NAME, MYID, EXTERNAL_UID, LANGUAGE
}
