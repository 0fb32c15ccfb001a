package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 21: paid through the generic payment web page.
 */
public class FragmentUI6 extends WebPagePaymentUI {
}
