package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 16: paid through the generic payment web page.
 */
public class FragmentUI4 extends WebPagePaymentUI {
}
