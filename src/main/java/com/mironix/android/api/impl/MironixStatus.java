/*
 * The three states a payment result can report: succeeded, in progress, or failed.
 */
package com.mironix.android.api.impl;

public enum MironixStatus {
    SUCCESS, INPROGRESS, ERROR
}
