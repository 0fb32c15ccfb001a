package com.mironix.android.rt.impl.model;

/**
 * The progress bar settings of a country; the SDK reads none of them.
 */
public class Progressbar {
}
