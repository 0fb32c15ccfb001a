package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 19: paid through the generic payment web page.
 */
public class FragmentUI3 extends WebPagePaymentUI {
}
