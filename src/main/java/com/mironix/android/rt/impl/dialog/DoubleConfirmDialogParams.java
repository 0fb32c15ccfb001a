package com.mironix.android.rt.impl.dialog;

/**
 * The second confirmation: title, message and the two buttons of DialogParams.
 */
public class DoubleConfirmDialogParams extends DialogParams {
}
