package com.evsara.snsutils;

/**
 * Base of the optional plugin helpers that SNSConfigManager reaches by class name.
 */
public class SNSPluginBase {
}
