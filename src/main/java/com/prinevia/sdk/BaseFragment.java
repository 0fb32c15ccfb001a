/*
 * The default returns false, so the activity handles the back key unless a screen overrides this.
 */
package com.prinevia.sdk;

import android.support.v4.app.Fragment;

/**
 * A screen hosted by PrineViaMainActivity; it decides what the back key does.
 */
public class BaseFragment extends Fragment {

	/** Returns what the activity's onKeyDown returns for the back key. */
	public boolean onBackPressed() {
		return false;
	}
}
