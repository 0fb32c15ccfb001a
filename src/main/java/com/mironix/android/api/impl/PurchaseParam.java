/*
 * Parameter names shared by every purchase type and read through IMironixPurchase.
 */
package com.mironix.android.api.impl;

/**
 * Parameters every purchase type has. They share their names with {@link PurchaseParamByButtonId},
 * so both reach the same value.
 */
public enum PurchaseParam {
    APPSECRET, PAYMENT_MODE
}
