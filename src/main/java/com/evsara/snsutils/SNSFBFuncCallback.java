package com.evsara.snsutils;

/**
 * Told when a social call has finished; a null result means it failed.
 */
public interface SNSFBFuncCallback {

	void onFuncCompleted(Object result, Object userData);
}
