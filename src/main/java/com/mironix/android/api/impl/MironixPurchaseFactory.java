/*
 * Creates purchase objects for the button-id flow. The concrete class is private, so callers see
 * only IMironixPurchase. Each purchase stores its parameters in a map keyed by enum name and
 * reports a fixed type, and its toString leaves out the secret.
 */
package com.mironix.android.api.impl;

import com.mironix.android.api.IMironixPurchase;

import java.util.HashMap;
import java.util.Map;

public class MironixPurchaseFactory {

    /**
     * AbstractMironixService compares against this value to require a button id.
     */
    public static final int TYPE_BY_BUTTON_ID = 1;

    private MironixPurchaseFactory() {
    }

    /**
     * No method here creates a purchase of type 2.
     */
    public static IMironixPurchase createForButtonId() {
        return new MironixPurchase(TYPE_BY_BUTTON_ID);
    }

    /**
     * Values are stored under the parameter's name, so PurchaseParam.APPSECRET and
     * PurchaseParamByButtonId.APPSECRET read the same entry.
     */
    private static class MironixPurchase implements IMironixPurchase {
        /**
         * A HashMap keyed by enum name: putting the same name again overwrites the value, and a
         * stored null reads the same as an absent entry.
         */
        private final Map<String, String> params = new HashMap<String, String>();
        private final int type;

        MironixPurchase(int pType) {
            type = pType;
        }

        @Override
        public String getParamValue(PurchaseParam pParam) {
            return params.get(pParam.name());
        }

        @Override
        public String getParamValue(PurchaseParamByButtonId pParam) {
            return params.get(pParam.name());
        }

        @Override
        public void putParam(PurchaseParamByButtonId pParam, String pValue) {
            params.put(pParam.name(), pValue);
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            // Works on a copy, so removing the secret for display leaves the stored value intact.
            Map<String, String> shown = new HashMap<String, String>(params);
            shown.remove(PurchaseParam.APPSECRET.name());
            return "MironixPurchase{type=" + type + ", params=" + shown + "}";
        }
    }
}
