package com.prinevia.sdk;

import com.prinevia.paysdk.ui.WebPagePaymentUI;

/**
 * Channel 45: paid through the generic payment web page.
 */
public class FragmentUI extends WebPagePaymentUI {
}
