/*
 * This is a checked exception, so every read of a required channel setting must handle or declare
 * it.
 */
package com.prinevia.sdk;

/**
 * A channel setting that is missing or not valid JSON.
 */
public class ConfigParseException extends Exception {
	public ConfigParseException(String message) {
		super(message);
	}
}
