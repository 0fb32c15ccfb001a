package com.evsara.snsutils;

/**
 * The game registered with SNSConfigManager for Facebook events.
 */
public interface SNSFacebookListener {
}
