/*
 * Three payment channel modes, with a lenient parser from parameter strings.
 */
package com.mironix.android.api;

/**
 * Whether a payment may use the network, the SMS channel only, or both.
 */
public enum PaymentMode {
    ONLINE_ONLY, OFFLINE_ONLY, BOTH;

    /**
     * Maps a parameter value to its mode by name; a missing or unknown value gives BOTH.
     */
    public static PaymentMode getPaymentMode(String pValue) {
        for (PaymentMode mode : values()) {
            // The match ignores case, and equalsIgnoreCase(null) is false, so "online_only" gives
            // ONLINE_ONLY and null gives BOTH.
            if (mode.name().equalsIgnoreCase(pValue)) {
                return mode;
            }
        }
        return BOTH;
    }
}
