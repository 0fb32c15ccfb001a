package com.prinevia.sdk;

/**
 * Names the log entries of the notifications sent to the pay server.
 */
public class PayServerNotifier {
}
