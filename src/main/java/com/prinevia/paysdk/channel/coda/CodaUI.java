package com.prinevia.paysdk.channel.coda;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 7: paid through the generic payment web page.
 */
public class CodaUI extends WebPagePaymentUI {
}
