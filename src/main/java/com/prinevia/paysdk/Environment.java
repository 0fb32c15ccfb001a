/*
 * PrineVia starts with LIVE, so SANDBOX applies only once it is set.
 */
package com.prinevia.paysdk;

/**
 * Which side of the payment channels the SDK talks to; SANDBOX asks the channels for test payments.
 */
public enum Environment {
	LIVE, SANDBOX
}
