/*
 * Callback that receives whether payment initialisation succeeded.
 */
package com.mironix.android.rt.impl.tasks;

public interface IOnInitPaymentExecuted {
    void initExecuted(boolean pSuccess);
}
