/*
 * The base class for channel screens. onAttach keeps the host activity and uses it for errors if
 * it implements ErrorListener. Subclasses show and hide one lazily built loading dialog and read
 * the polling retry settings.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

import com.prinevia.paysdk.pay.PrineVia;

/**
 * Base of the channel screens: the host activity, where channel errors go, the retry policy of
 * the order status polling and the page loading dialog.
 */
public class ChannelFragment extends BaseFragment {

	protected Activity activity;
	protected ErrorListener errorListener;
	/** How many more status polls may follow the first one, and how far apart. */
	protected int retryLimit = 1;
	/**
	 * This is in milliseconds: with the defaults there are at most two polls, the second 3000 ms
	 * after the first.
	 */
	protected long retryDelay = 3000;

	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A host that is not an ErrorListener leaves errorListener null, so callers must check it.
		if (activity instanceof ErrorListener)
			errorListener = (ErrorListener) activity;
	}

	protected void showProgressDialog() {
		// The dialog is built once and reused, and the isShowing check keeps a second call from
		// showing it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(ResourceUtils.getString(activity, "com_mobogenie_paysdk_loading"));
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	protected void dismissDialogs() {
		hideProgressDialog();
	}

	/** Takes a channel's error; the host shows it and offers the channels again. */
	public interface ErrorListener {
		void onPaymentError(PrineVia.ErrorCode ec);
	}
}
