package com.prinevia.sdk;

/**
 * The screen of function id 4; it gets the starting intent's extras as arguments.
 */
public class MainFragment extends BaseFragment {
}
