package com.evsara.snsutils;

/**
 * An optional plugin reached by name (SNSConfigManager.getPlugin).
 */
public interface SNSPlugin {

	/** Calls the plugin's method of that name without arguments; null when it is absent. */
	Object callObjectMethod(String method);
}
