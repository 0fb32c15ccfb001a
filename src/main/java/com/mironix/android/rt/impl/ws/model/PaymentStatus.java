/*
 * Only two states are defined here, PENDING and SUCCESS.
 */
package com.mironix.android.rt.impl.ws.model;

/**
 * Payment status as the server reports it.
 */
public enum PaymentStatus {
	PENDING, SUCCESS
}
