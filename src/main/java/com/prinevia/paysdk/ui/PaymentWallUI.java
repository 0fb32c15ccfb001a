/*
 * Opens a Paymentwall widget for one order in a WebView, then works out the result by polling the
 * server. onCreate builds a PrineViaOrder from the fragment arguments. onActivityCreated sets up
 * the views, then startSignedRequest builds a request signed with the channel key and loads it.
 * The page's JavaScript bridge or a back press calls scheduleStatusMessage, and the handler then
 * either finishes as in progress or, for client games, sends in-progress notifications whose
 * answers end in success, failure or a timeout via scheduleRetry. retryCount, retryLimit and
 * retryDelay are shared between these steps.
 */
package com.prinevia.paysdk.ui;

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

import com.prinevia.paysdk.channel.mironix.PrineViaActivity;
import com.prinevia.paysdk.http.bean.CategoryJson;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.user.GameType;
import com.prinevia.paysdk.user.UserInfo;
import com.prinevia.paysdk.utils.DebugUtils;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.CategoryLoader;
import com.prinevia.sdk.OrderReport;
import com.prinevia.sdk.OrderNotifyParam;
import com.prinevia.sdk.OrderNotifier;
import com.prinevia.sdk.ProductItem;
import com.prinevia.sdk.NotifyRequest;
import com.prinevia.sdk.NotifyResponse;
import com.prinevia.sdk.NotifyTask;
import com.prinevia.sdk.RecordManager;
import com.prinevia.sdk.PayStatus;
import com.prinevia.sdk.ChannelFragment;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.NotifyError;
import com.prinevia.sdk.ConfigParseException;
import com.prinevia.sdk.KeyValueParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PaymentWallUI extends ChannelFragment {
	
	private static final String logTag = PaymentWallUI.class.getName();
	
	private UserInfo userInfo;
	private View rootView;
	private WebView webView;
	private boolean active = true;
	
	private AnimationDrawable loginAnimation;
	private ImageView loginIcon;
	private TextView loginState;
	private View loginParent;
	private PrineViaOrder payOrder;
	
	private ProductItem item;
	private ProductJson product;
	
	private String orderId;
	/**
	 * Counts the delayed re-polls in the current check; reset to 0 by message 1 and compared with
	 * retryLimit in scheduleRetry.
	 */
	private int retryCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Besides the order arguments, a parcelable UserInfo under "u" is needed; its service user
		// name becomes the uid of the signed request.
		userInfo = getArguments().getParcelable("u");
		item = (ProductItem) getArguments().getSerializable("item");
		product = (ProductJson) getArguments().getSerializable("product");
		orderId = getArguments().getString("orderId");
		
		payOrder = new PrineViaOrder();
		payOrder.setAmount(Double.valueOf(item.getPrice()));
		payOrder.setChannelName(product.getChannelName());
		payOrder.setCountry(item.getCountry());
		payOrder.setCurrency(item.getCurrency());
		payOrder.setPrineViaOrderId(orderId);
		payOrder.setOrderId(getArguments().getString("client_orderId"));
		payOrder.setProductName(item.getProductName());
		payOrder.setItemValue(item.getItemValue());
		String categoryId = item.getCategoryId()  ;
		CategoryLoader categoryloader = new CategoryLoader(activity);
		CategoryJson categoryJson = categoryloader.getCategory(categoryId);
		payOrder.setCategoryType(categoryJson.getCategoryType());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first: initWebView configures the webView it finds, and
		// startSignedRequest loads into it.
		initViews();
		initWebView();
		startSignedRequest();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				ResourceUtils.getLayoutId(activity, "com_mobogenie_paysdk_layout_paymentwall"),
				null);
		return rootView;
	}

	private void initViews(){
		loginParent = rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_auto_login_parent"));
		// Starts hidden so that showLoading, which only acts when the view is not VISIBLE, can
		// animate it in on the first poll.
		loginParent.setVisibility(View.GONE);
		loginIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_auto_login_icon"));
		loginAnimation = (AnimationDrawable) loginIcon.getBackground();
		loginState = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_auto_login_state"));

		webView = (WebView) rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_paymentwall_webview"));
		webView.setVisibility(View.VISIBLE);
	}
	
	private void initWebView() {
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript must be on for the widget page to reach the "Android" bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.addJavascriptInterface(new WebAppInterface(activity), "Android");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
        		// A certificate error cancels the load rather than proceeding, so the widget is
        		// not shown over a connection that failed its checks.
        		handler.cancel();
        	}
			
			@Override
			 public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				 hideProgressDialog();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	/**
	 * Called from startSignedRequest on the main thread, as WebView requires.
	 */
	public void loadUrl(String url){
		webView.loadUrl(url);
	}
	
	/** Bridge exposed to the payment page's JavaScript as "Android". */
	public class WebAppInterface {
	    Context context;
	    WebAppInterface(Context c) {
	        context = c;
	    }
	    /** Called by the payment page to start checking the order result. */
	    @JavascriptInterface
	    public void paymentwallCallback() {
	    	// Runs on a WebView thread, so it only posts message 1 to the handler; polling then
	    	// allows up to five re-polls 3000 ms apart.
	    	scheduleStatusMessage(5, 3000L);
	    }
	}
	
	/** Builds the signed Paymentwall widget request and loads it. */
	private void startSignedRequest(){
		// The channel key is never sent as a parameter; it is only appended to the text that is
		// signed.
		String productKey = product.getChannelKey();
		String key = "";
		String paymentSystemId = "";
		boolean debugMode = false;
		try {
			KeyValueParser parser = new KeyValueParser(product.getOther());
			// If parsing fails, key and ps keep their initial values and debugMode stays false, so
			// the request uses widget m2_1 without test mode.
			key = parser.optString("key");
			paymentSystemId = parser.optString("ps");
			String environment = parser.optString("environment");
			// Only the exact value "sandbox" turns test mode on; an empty or different value
			// leaves it off.
			if(!TextUtils.isEmpty(environment))
				debugMode = environment.equals("sandbox");
		} catch (ConfigParseException e1) {
			e1.printStackTrace();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("ag_external_id", orderId);
        params.put("ag_name", item.getProductName());
        params.put("ag_type", "fixed");
        params.put("amount", item.getPrice()+"");
        params.put("currencyCode", item.getCurrency());
        params.put("key", key);  
        params.put("sign_version", "2");
        // A configured ps value is sent and selects widget m2_2; without one, widget m2_1 is used.
        if(!TextUtils.isEmpty(paymentSystemId)){
        	params.put("ps", paymentSystemId);
			params.put("widget", "m2_2");
        }else
			params.put("widget", "m2_1");
        // An item country of "CYP" is sent as "US"; any other country is sent unchanged.
        params.put("country_code", item.getCountry().equals("CYP") ? "US" : item.getCountry());
        if(debugMode){
        	params.put("test_mode", "1");
        }
        params.put("uid", userInfo.getServiceUserName());  
        params.put("evaluation", "1");
        // signature: sorted key=value pairs followed by the channel key
        String sign = "";
        // The TreeMap orders keys by String comparison, so country_code comes before currencyCode.
        // Each key=value is appended with no separator, and the channel key goes last. For params
        // amount=5 and key=k with channel key s, the signed text is amount=5key=ks.
        TreeMap<String, String> p = new TreeMap<String, String>(params);
        Iterator<Map.Entry<String, String>> it = p.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("rawtypes")
			Map.Entry pairs = (Map.Entry) it.next();
            sign += pairs.getKey() + "=" + pairs.getValue();
        }
        sign += productKey;
        // sign is added to params only after hashing, so it is never part of its own input.
        sign = Utils.md5(sign);
        params.put("sign", sign); 
        // The request, sign included, is built by Utils.buildURL and loaded into the WebView.
        loadUrl(Utils.buildURL("https://api.paymentwall.com/api/subscription", params)); 
    }
	
	/**
	 * Sends the order's status on a NotifyTask. Only answers to INPROGRESS requests drive the
	 * flow: a success status finishes with success directly, an error status ends with
	 * PAYMENT_FAILED, and anything else re-polls. Final SUCCESS or ERROR notifications are only
	 * saved when their request fails.
	 */
	private void notifyServer(PayStatus status, PrineVia.ErrorCode errorCode) {
		DebugUtils.v(logTag, "notifyMoboServer(" + status.toString() + ") MobogenieOrderId=" + orderId);
		final NotifyRequest req = new NotifyRequest(orderId, status, errorCode.getErrorCode());
		NotifyTask notifyMobogenieServer = new NotifyTask(activity) {
			@Override
			protected void onStart() {
				super.onStart();
			}
			@Override
			protected void onSuccess(NotifyResponse res) {
				super.onSuccess(res);
				if (request.getStatus() == PayStatus.INPROGRESS) {
					if (res.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS) {
						// Pending re-polls (message 0) are dropped first, so no status request
						// follows the final result.
						handler.removeMessages(0);
						finishSuccess();
					} else if (res.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_ERROR) {
						handler.removeMessages(0);
						finishWithError(PrineVia.ErrorCode.PAYMENT_FAILED);
					} else {
						scheduleRetry();
					}
				}
			}
			@Override
			protected void onError(NotifyError err) {
				super.onError(err);

				// A failed INPROGRESS request re-polls too, so request errors also use up the
				// retry limit.
				PayStatus status = request.getStatus();
				if (status == PayStatus.SUCCESS || status == PayStatus.ERROR) {
					// keep the final status so it can be reported later
					OrderNotifier notifier = new OrderNotifier(PaymentWallUI.this.activity);
					OrderNotifyParam orderNotifyParam = new OrderNotifyParam(orderId, status, request.getErrorCode());
					notifier.save(orderNotifyParam);
					
					OrderReport report = new OrderReport();
					report.setReportState("0");
					report.setChannelName(product.getChannelName());
					report.setCurrency(item.getCurrency());
					report.setProductName(item.getProductName());
					report.setAmount("0");
					report.setOrderId(orderId);
					RecordManager.getInstance(PaymentWallUI.this.activity).addReport(report);
				} else {
					scheduleRetry();
				}
			}
		};
		notifyMobogenieServer.execute(new NotifyRequest[]{req});
	}
	
	private void finishSuccess() {
		dismissDialogs();
		Intent data = new Intent();
		data.putExtra("o", payOrder);
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_SUCCESS, data);
		notifyServer(PayStatus.SUCCESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
		// The SUCCESS notification is started before the activity finishes, after the caller has
		// the result.
		activity.finish();
	}
	
	private void finishPending() {
		dismissDialogs();
		Intent data = new Intent();
		data.putExtra("o", payOrder);
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_INPROGRESS, data);
		activity.finish();
	}
	
	private void finishWithError(PrineVia.ErrorCode errCode) {
		dismissDialogs();
		// The activity stays open here; the error listener, if set, decides what follows.
		notifyServer(PayStatus.ERROR, errCode);
		hideLoading();
		if (errorListener != null) {
			errorListener.onPaymentError(errCode);
		}
	}
	
	/** Polls the order status again until the retry limit is reached, then gives up with a timeout. */
	private void scheduleRetry() {
		// retryCount < retryLimit in effect: with limit 5 and delay 3000 ms there are at most six
		// polls over about 15 s before PAYMENT_TIMEOUT, and with the back press's limit 1 there
		// are at most two.
		if (retryCount <= retryLimit - 1) {
			++retryCount;
			handler.sendEmptyMessageDelayed(0, retryDelay);
		} else {
			handler.removeMessages(0);
			finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
		}
	}
	
	private void showLoading() {
		// The visibility check keeps repeated polls from restarting the in-animation.
		if (loginParent.getVisibility() != View.VISIBLE) {
			loginParent.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity,
					ResourceUtils.getAnimId(activity, "com_mobogenie_paysdk_auto_load_in_anim"));
			loginParent.startAnimation(animation);
			loginAnimation.start();
		}
	}
	
	private void hideLoading() {
		if (loginParent.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					ResourceUtils.getAnimId(activity, "com_mobogenie_paysdk_auto_load_out_anim"));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is hidden and the frame animation stopped only once the
					// out-animation ends.
					loginParent.setVisibility(View.GONE);
					loginAnimation.stop();
				}
			});
			loginParent.startAnimation(animation);
		}
	}

	@Override
	public boolean onBackPressed() {
		dismissDialogs();
		if (webView != null) {
			// Loading is stopped before the check starts, so the page makes no further progress
			// once the user leaves it.
			webView.stopLoading();
			active = false;
		}
		// The check starts at once with a limit of 1 and a 1 ms delay instead of the bridge's 5
		// and 3000 ms.
		scheduleStatusMessage(1, 1L);
		return false;
	}
	
	private void scheduleStatusMessage(int retryLimit, long retryDelay) {
		// These must be set before message 1 starts polling, because scheduleRetry reads them on
		// every non-final answer.
		this.retryLimit = retryLimit;
		this.retryDelay = retryDelay;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Message codes here differ from the page-driven flow: 0 sends one in-progress poll and 1
	 * starts the result check. Built with no Looper, it runs on the thread that creates the
	 * fragment, so view changes stay on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// ask the server for the order status
				showLoading();
				loginState.setText(ResourceUtils.getString(activity,
						"com_mobogenie_paysdk_in_progress"));
				notifyServer(PayStatus.INPROGRESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
				break;
			case 1:
				// page closed: poll the order for client games, else report it in progress
				webView.setVisibility(View.GONE);
				if (AppConfig.getInstance(activity).getGameType() == GameType.CLIENT_GAME) {
					// Resetting retryCount gives each check the full retry limit, even after an
					// earlier check ran.
					retryCount = 0;
					handler.sendEmptyMessage(0);
				} else {
					finishPending();
				}
				break;
			default:
				break;
			}
		}
	};
}
