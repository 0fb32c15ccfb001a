package com.prinevia.sdk;

/**
 * The screen of function id 1.
 */
public class HomeFragment extends BaseFragment {
}
