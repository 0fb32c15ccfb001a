/*
 * Enumerates the two login channel kinds a caller can choose between.
 */
package com.prinevia.paysdk.login;

public enum LoginChannel {
	FACEBOOK_LOGIN_CHANNEL, MOBO_LOGIN_CHANNEL;
}
