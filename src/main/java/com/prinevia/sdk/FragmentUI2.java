package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 24: paid through the generic payment web page.
 */
public class FragmentUI2 extends WebPagePaymentUI {
}
