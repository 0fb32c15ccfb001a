package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channels 4 and 14: paid through the generic payment web page.
 */
public class FragmentUI10 extends WebPagePaymentUI {
}
