package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 10: paid through the generic payment web page.
 */
public class FragmentUI9 extends WebPagePaymentUI {
}
