package com.evsara.snsutils;

/**
 * The activity that Amazon purchases are made for.
 */
public interface SNSAmazonPurchaseListener {
}
