package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 18: paid through the generic payment web page.
 */
public class FragmentUI5 extends WebPagePaymentUI {
}
