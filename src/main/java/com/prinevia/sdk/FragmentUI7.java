package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 3: paid through the generic payment web page.
 */
public class FragmentUI7 extends WebPagePaymentUI {
}
