/*
 * The three order states the client sends in notify requests.
 */
package com.prinevia.sdk;

/**
 * What the client tells the pay server about an order.
 */
public enum PayStatus {
	SUCCESS, ERROR, INPROGRESS
}
