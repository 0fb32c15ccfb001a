/*
 * Runs one card payment inside a WebView. The order is built from the fragment arguments at
 * creation. Once views exist, a request is signed with HMAC-SHA256 from the product's channel
 * config and sent, and an OK reply loads the returned URL. The page's JavaScript bridge or the
 * back key calls setRetryPolicy, which posts message 1 to the handler; for client games that
 * starts a polling loop (message 0, notifyServer INPROGRESS, retryStatusQuery) ending in success,
 * error or timeout, and for other games it ends as pending. retryCount, retryLimit, retryDelay and
 * handler are the state those steps share.
 */
package com.prinevia.paysdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevia.paysdk.channel.mironix.PrineViaActivity.OrderStatus;
import com.prinevia.paysdk.http.bean.CategoryJson;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineVia.ErrorCode;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.user.GameType;
import com.prinevia.paysdk.utils.DebugUtils;
import com.prinevia.sdk.ChannelFragment;
import com.prinevia.sdk.CategoryLoader;
import com.prinevia.sdk.OrderReport;
import com.prinevia.sdk.OrderNotifyParam;
import com.prinevia.sdk.OrderNotifier;
import com.prinevia.sdk.AstroPayRequest;
import com.prinevia.sdk.AstroPayResponse;
import com.prinevia.sdk.ProductItem;
import com.prinevia.sdk.NotifyRequest;
import com.prinevia.sdk.NotifyResponse;
import com.prinevia.sdk.AstroPayTask;
import com.prinevia.sdk.NotifyTask;
import com.prinevia.sdk.RecordManager;
import com.prinevia.sdk.PayStatus;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.NotifyError;
import com.prinevia.sdk.ConfigParseException;
import com.prinevia.sdk.KeyValueParser;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * retryLimit, retryDelay, activity and errorListener are not declared here, so they come from
 * ChannelFragment.
 */
public class AstroPayCardUI extends ChannelFragment {

	private final static String TAG = AstroPayCardUI.class.getSimpleName();
	
	private ProductJson product;
	private PrineViaOrder order;
	private ProductItem item;
	
	/**
	 * Platform order id from the arguments; it is the invoice number, both ids in the signed code,
	 * the id in every notify request and the orderId query value of the return URL.
	 */
	private String orderId;
	private View rootView;
	private WebView webView;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private ImageView iconView;
	private TextView stateView;
	
	/**
	 * Empty until prepareTransaction reads them from the product; channelKey is the HMAC key for
	 * the request signature.
	 */
	private String login = "";
	private String transKey="";
	private String channelKey="";
	
	/**
	 * Status replies handled since the last message 1, which resets it to 0.
	 */
	private int retryCount = 0;
	
	/**
	 * Back switches to a short check: one retry 1 ms apart, so at most two status queries before
	 * PAYMENT_TIMEOUT for client games.
	 */
	@Override
	public boolean onBackPressed() {	
		dismissDialogs();
		setRetryPolicy(1, 1);
		return false;
	}
	
	/**
	 * The values are read later by retryStatusQuery; message 1 hides the WebView and picks polling
	 * or finishPending.
	 */
	private void setRetryPolicy(int retry, long delay) {
		retryLimit = retry;
		retryDelay = delay;
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold "item", "product" and "orderId", or the order setters below
		// throw on null.
		item = (ProductItem) getArguments().getSerializable("item");
		product = (ProductJson) getArguments().getSerializable("product");
		orderId = getArguments().getString("orderId");
		order = new PrineViaOrder();
		// The price string must parse as a double, so a value such as "abc" throws
		// NumberFormatException here.
		order.setAmount(Double.valueOf(item.getPrice()));
		
		order.setChannelName(product.getChannelName());
		order.setCountry(item.getCountry());
		order.setCurrency(item.getCurrency());
		order.setPrineViaOrderId(orderId);

		// client_orderId is the caller's own id, kept apart from the platform orderId used in
		// requests.
		order.setOrderId(getArguments().getString("client_orderId"));
		order.setProductName(item.getProductName());
		order.setItemValue(item.getItemValue());
		
		String categoryId = item.getCategoryId();
		CategoryLoader loader = new CategoryLoader(activity);
		// The loader must find a category for the item's id, or getCategoryType throws on null.
		CategoryJson category = loader.getCategory(categoryId);
		order.setCategoryType(category.getCategoryType());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceUtils.getLayoutId(activity, "com_mobogenie_paysdk_layout_unipin"), null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both init methods need rootView from onCreateView; prepareTransaction runs last because
		// its reply loads into webView.
		super.onActivityCreated(savedInstanceState);
		initWebView();
		initLoginViews();
		
		prepareTransaction();
	}
	
	/**
	 * Assigned only here, so updateApiUrl picks the production endpoint.
	 */
	private boolean sandbox = false;
	
	private void prepareTransaction(){
		
		KeyValueParser jsonObject = null;
		try {
			// If the channel config cannot be parsed, jsonObject stays null and the getString
			// calls of the second try throw; its catch ends the payment with an error.
			jsonObject = new KeyValueParser(product.getOther());
			channelKey=product.getChannelKey();
			login =jsonObject.getString("login");
			transKey= jsonObject.getString("trans_key");
		} catch (ConfigParseException e1) {
			e1.printStackTrace();
		}
			
		// Must run before createTransaction, which appends "create.php" to apiUrl.
		updateApiUrl(sandbox);
		try {
			// An exception from signing, a missing config key or a null jsonObject ends the
			// payment with UNKNOWN_ERROR.
			createTransaction(orderId, item.getPrice(), "iduser", item.getCurrency(), "uniqueid",
					jsonObject.getString("return_url"),"http://astropaycard.com/" ,jsonObject.getString("language"), jsonObject.getString("type"));
		} catch (Exception e) {
			e.printStackTrace();
			finishWithError(ErrorCode.UNKNOWN_ERROR);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() {
		webView = (WebView) rootView.findViewById(ResourceUtils.getId(activity,
				"com_mobogenie_paysdk_unipin_webview"));

		webView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		webView.setVisibility(View.VISIBLE);
		// Exposes WebAppInterface to page scripts as the object named Android, so the page can
		// start the status check.
		webView.addJavascriptInterface(new WebAppInterface(activity), "Android");
		webView.getSettings().setJavaScriptEnabled(true); // 可用JS
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条样式
		
		// Page loads show the progress dialog from start to finish.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load on any certificate error, so the page never shows.
				handler.cancel();		
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap arg2) {
				super.onPageStarted(view, url, arg2);
				showProgressDialog();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
	}
	
	/**
	 * Bridge object given to the page; its method runs on the bridge thread, not the UI thread.
	 */
	public class WebAppInterface {
		Context context;

		WebAppInterface(Context c) {
			context = c;
		}

		// Called by the page's JavaScript to end the web payment flow
		@JavascriptInterface
		public void showToast() {
			// Called on the JavaScript bridge thread; setRetryPolicy only posts to the handler so that
			// the view work runs on the handler's thread.
			setRetryPolicy(5, 3000);
		}
	}
	
	/**
	 * The loading panel starts hidden; the icon's background must be an AnimationDrawable or the
	 * cast fails.
	 */
	private void initLoginViews() {
		loadingView = rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_parent"));
		loadingView.setVisibility(View.GONE);
		iconView = (ImageView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_icon"));
		loadingAnimation = (AnimationDrawable) iconView.getBackground();
		stateView = (TextView) rootView.findViewById(ResourceUtils.getId(activity,"com_mobogenie_paysdk_auto_login_state"));
	}

	/**
	 * Base endpoint for the transaction API, set by updateApiUrl.
	 */
	String apiUrl;
	
	public void updateApiUrl ( boolean sandbox)
	{
		apiUrl ="https://www.astropaycard.com/api_curl/transaction/";
		if ( sandbox)
			apiUrl ="https://sandbox.astropaycard.com/api_curl/transaction/";
	}

	/**
	 * The signed code is orderId, "C", amount, "P", orderId, "A"; for orderId "A1" and amount
	 * "9.99" that is "A1C9.99PA1A", signed with channelKey and upper-cased. Only a status of
	 * exactly "OK" loads the reply URL; any other status gives PAYMENT_FAILED and a network error
	 * gives CONNECTION_ERROR.
	 */
	public void createTransaction( String orderId ,String amount, String user_id,
			String currency, String unuqueId, String urlOk ,String urlSiteOk,String language,String type) throws Exception {

		String code = orderId+"C"+amount+"P"+orderId+"A";
		String sign = hmacSha256(channelKey, code).toUpperCase();
		
		AstroPayTask task = new AstroPayTask(activity) {

			@Override
			protected void onSuccess(AstroPayResponse r) {
				super.onSuccess(r);
				if ( !TextUtils.isEmpty(r.getStatus()) && r.getStatus().equals("OK"))
					webView.loadUrl(r.getUrl());
				else
					finishWithError(ErrorCode.PAYMENT_FAILED);
			}

			@Override
			protected void onError(NotifyError error) {
				super.onError(error);
				finishWithError(ErrorCode.CONNECTION_ERROR);
			}
		};

		AstroPayRequest co = new AstroPayRequest();
		
		co.setUrl(apiUrl+"create.php");
		co.setLogin(login);
		co.setTransKey(transKey);
		co.setInvoiceNum(orderId);
		co.setAmount(""+amount);
		co.setUniqueId(unuqueId);
		co.setSignature(sign);
		co.setCurrency(currency);
		co.setUrlOk(urlOk+"?orderId="+this.orderId);
		co.setSiteUrl(urlSiteOk);// siteurl
		co.setLanguage(language);
		co.setType(type);
		
		task.execute(co);
	}

	/**
	 * Key and message are both UTF-8 encoded before the MAC is keyed and run once over the
	 * message.
	 */
	public static String hmacSha256(String key, String value) throws Exception {
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

		// generate hash key
		byte[] bytesKey = key.getBytes("UTF-8");
		byte[] valBytes = value.getBytes("UTF-8");

		SecretKeySpec secretKey = new SecretKeySpec(bytesKey,
				sha256_HMAC.getAlgorithm());
		sha256_HMAC.init(secretKey);

		// compute the hmac on input data bytes

		byte[] signBytes = sha256_HMAC.doFinal(valBytes);

		return toHex(signBytes);
	}

	/**
	 * Signum 1 reads the bytes as unsigned, and the zero-padded width of twice the length keeps
	 * leading zero bytes: {0x00, 0x0F} gives "000F", and a 32-byte HMAC gives 64 characters.
	 */
	public static String toHex(byte[] array) {
		BigInteger bi = new BigInteger(1, array);
		return String.format("%0" + (array.length << 1) + "X", bi);
	}
	
	/**
	 * Only replies to INPROGRESS requests drive the flow; replies to SUCCESS and ERROR notices are
	 * ignored, and only their failures are saved for later.
	 */
	private void notifyServer(final PayStatus status, ErrorCode ec) {
		DebugUtils.v(TAG, "notifyVendorServer(" + status.toString() + ") VendorOrderId=" + orderId);

		NotifyRequest r = new NotifyRequest(orderId, status, ec.getErrorCode());
		NotifyTask task = new NotifyTask(activity) {
			@Override
			protected void onStart() {
				super.onStart();
			}
			
			@Override
			protected void onSuccess(NotifyResponse r) {
				super.onSuccess(r);
				PayStatus st = request.getStatus();
			
				if (st == PayStatus.INPROGRESS) {
					if (r.getOrderStatus() == OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS) {
						// Drops any queued poll so no further query follows a final status.
						handler.removeMessages(0);
						finishSuccess();
					} 
					else if (r.getOrderStatus() == OrderStatus.ORDERSTATUE_ONNOTIFY_ERROR) {
						handler.removeMessages(0);
						finishWithError(ErrorCode.PAYMENT_FAILED);
					} 
					else {
						// Any other order status counts as still pending and uses up one retry.
						retryStatusQuery();
					}
				}
			}
			
			@Override
			protected void onError(NotifyError error) {
				super.onError(error);
				PayStatus st = request.getStatus();
				// A failed final notice is stored through OrderNotifier and recorded as a report
				// with state "0" and amount "0".
				if (st == PayStatus.SUCCESS || st == PayStatus.ERROR) {
					OrderNotifier notifier = new OrderNotifier(AstroPayCardUI.this.activity);
					notifier.save(new OrderNotifyParam(AstroPayCardUI.this.orderId, st, request.getErrorCode()));
					OrderReport report = new OrderReport();
					report.setReportState("0");
					report.setChannelName(product.getChannelName());
					report.setCurrency(item.getCurrency());
					report.setProductName(item.getProductName());
					report.setAmount("0");
					report.setOrderId(AstroPayCardUI.this.orderId);
					RecordManager manager = RecordManager.getInstance(AstroPayCardUI.this.activity);
					manager.addReport(report);
				} else {
					// A failed INPROGRESS query counts against the retry limit like a pending
					// reply.
					retryStatusQuery();
				}
			}
		};
		task.execute(new NotifyRequest[] { r });
	}
	
	/**
	 * The caller gets the success callback with the order before the server notice is sent and the
	 * activity closes.
	 */
	private void finishSuccess() {
		dismissDialogs();
		Intent data = new Intent();
		data.putExtra("o", order);
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_SUCCESS, data);
		notifyServer(PayStatus.SUCCESS, ErrorCode.UNKNOWN_ERROR);
		activity.finish();
	}

	/**
	 * Used when the game type is not CLIENT_GAME: the caller gets an in-progress result and no
	 * polling happens.
	 */
	private void finishPending() {
		dismissDialogs();
		Intent data = new Intent();
		data.putExtra("o", order);
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_INPROGRESS, data);
		activity.finish();
	}
	
	/**
	 * Also hides the loading panel shown by polling.
	 */
	private void finishWithError(ErrorCode ec) {
		dismissDialogs();
		// Unlike success and pending, this leaves the activity open and hands the error to
		// errorListener, when one is set.
		notifyServer(PayStatus.ERROR, ec);
		hideLoading();
		if (errorListener != null) {
			errorListener.onPaymentError(ec);
		}
	}
	
	/**
	 * retryCount is reset to 0 before the first query, so retryLimit more status queries follow
	 * it, retryDelay apart, before a PAYMENT_TIMEOUT.
	 */
	private void retryStatusQuery() {
		// With retryLimit 5, replies arriving at retryCount 0 to 4 each schedule a query, and the
		// reply at 5 times out.
		if (retryCount <= retryLimit - 1) {
			retryCount++;
			handler.sendEmptyMessageDelayed(0, retryDelay);
		} else {
			handler.removeMessages(0);
			finishWithError(ErrorCode.PAYMENT_TIMEOUT);
		}
	}
	
	/**
	 * The visibility check keeps repeated polls from restarting the fade-in and frame animation.
	 */
	private void showLoading() {
		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
			final Animation animIn = AnimationUtils.loadAnimation(activity,ResourceUtils.getAnimId(activity,"com_mobogenie_paysdk_auto_load_in_anim"));
			loadingView.startAnimation(animIn);
			loadingAnimation.start();
		}
	}
	
	/**
	 * The panel turns GONE only when the fade-out ends, so it stays VISIBLE while fading.
	 */
	private void hideLoading() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			Animation animOut = AnimationUtils.loadAnimation(activity,ResourceUtils.getAnimId(activity,"com_mobogenie_paysdk_auto_load_out_anim"));
			animOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					loadingView.setVisibility(View.GONE);
					loadingAnimation.stop();
				}
			});
			loadingView.startAnimation(animOut);
		}
	}
	
	/**
	 * Created with no Looper argument, it runs on the thread that builds the fragment. Message 0
	 * is one status query and message 1 starts the check. For setRetryPolicy(5, 3000) that is one
	 * query, then up to five more 3000 ms apart, six in all, before PAYMENT_TIMEOUT.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				// The page is hidden before the loading panel shows the in-progress text.
				webView.setVisibility(View.GONE);
				showLoading();
				stateView.setText(ResourceUtils.getString(activity, "com_mobogenie_paysdk_in_progress"));
				notifyServer(PayStatus.INPROGRESS, ErrorCode.UNKNOWN_ERROR);
				break;
			case 1:
				webView.setVisibility(View.GONE);
				GameType gameType = AppConfig.getInstance(activity).getGameType();
				if (gameType == GameType.CLIENT_GAME) {
					// Resetting here keeps polling from an earlier check from eating into the new
					// limit.
					retryCount = 0;
					handler.sendEmptyMessage(0);
				} else {
					finishPending();
				}
				break;
			}
		}
	};
		
}
