/*
 * Builds a dialog once from the awebview layout and, on each showAWebview call, shows it full
 * screen, wires its close button and loads the given URL into its web view with JavaScript on and
 * the cache off. The same dialog and web view are reused on every call.
 */
package com.valravan.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valravan.avocadoSDK.R;

/**
 * Shows a page in a full-screen web view dialog with a close button.
 */
public class AWebviewManager {

	private Dialog aWebviewDialog;

	public AWebviewManager(Context context) {
		// Created once, so showing another page reuses this dialog and its web view.
		aWebviewDialog = new Dialog(context);
		aWebviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aWebviewDialog.setContentView(R.layout.awebview);
	}

	public void showAWebview(String url) {
		// The dialog is shown before the window's size, flags and background are set.
		aWebviewDialog.show();
		aWebviewDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		aWebviewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		aWebviewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button closeButton = (Button) aWebviewDialog.findViewById(R.id.btnCloseAWebview);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing only hides the dialog, so showAWebview can show it again.
				aWebviewDialog.dismiss();
			}
		});

		WebView webView = (WebView) aWebviewDialog.findViewById(R.id.AWebview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Pages always load from the network, ignoring cached copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, links open inside this web view rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setBackgroundColor(Color.WHITE);
		webView.loadUrl(url);
	}
}
