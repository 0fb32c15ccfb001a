package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 20: paid through the generic payment web page.
 */
public class FragmentUI8 extends WebPagePaymentUI {
}
