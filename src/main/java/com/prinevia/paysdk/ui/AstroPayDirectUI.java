package com.prinevia.paysdk.ui;

/**
 * Channel 23: paid through the generic payment web page.
 */
public class AstroPayDirectUI extends WebPagePaymentUI {
}
