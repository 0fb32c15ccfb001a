/*
 * Shows a payment page for one order in a WebView, then works out the order's result by polling
 * the server. onCreate builds a PrineViaOrder from the fragment arguments, and onActivityCreated
 * loads a page url built from the channel settings. Either the page's JavaScript bridge or a back
 * press hands control to the handler through scheduleStatusMessage. The handler then either
 * finishes as in progress or, for client games, sends repeated in-progress notifications through
 * notifyServer, whose answers end in success, failure or a timeout via scheduleRetry. retryCount,
 * retryLimit and retryDelay are shared by these steps, and all view work passes through the
 * handler.
 */
package com.prinevia.paysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.prinevia.paysdk.Environment;
import com.prinevia.paysdk.channel.mironix.PrineViaActivity;
import com.prinevia.paysdk.http.bean.CategoryJson;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.user.GameType;
import com.prinevia.paysdk.utils.DebugUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GudangVUI extends ChannelFragment {

	private View rootView;
	private WebView webView;
	private AnimationDrawable loginAnimation;
	private ImageView loginIcon;
	private TextView loginState;
	private View loginParent;
	private PrineViaOrder payOrder;
	/**
	 * Set from the channel's "url" setting by buildPaymentUrl and read by buildQueryUrl, so it
	 * stays null until the page url is built.
	 */
	private String url = null;
	
	private ProductItem item;
	private ProductJson product;
	private String orderId;
	/**
	 * Counts the delayed re-polls done in the current check; it is reset to 0 when message 2
	 * starts a check and compared with retryLimit by scheduleRetry.
	 */
	private int retryCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with "item", "product", "orderId" and "client_orderId"
		// arguments; the order built from them is what finishSuccess and finishPending return to
		// the caller.
		item = (ProductItem) getArguments().getSerializable("item");
		product = (ProductJson) getArguments().getSerializable("product");
		orderId = getArguments().getString("orderId");
		
		payOrder = new PrineViaOrder(); 
		// This amount is also what buildPaymentUrl sends, read back through payOrder.getAmount().
		payOrder.setAmount(Double.valueOf(item.getPrice()));
		payOrder.setChannelName(product.getChannelName());
		payOrder.setCountry(item.getCountry());
		payOrder.setCurrency(item.getCurrency());
		payOrder.setPrineViaOrderId(orderId);
		payOrder.setOrderId(getArguments().getString("client_orderId"));
		payOrder.setProductName(item.getProductName());
		payOrder.setItemValue(item.getItemValue());
		// The category type comes from the category loaded for the item's id, not from the item
		// itself.
		String categoryId = item.getCategoryId()  ;
		CategoryLoader categoryloader = new CategoryLoader(activity);
		CategoryJson categoryJson = categoryloader.getCategory(categoryId);
		payOrder.setCategoryType(categoryJson.getCategoryType());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the root is kept because initWebView and initLoginViews look
		// up their views in it.
		rootView = inflater.inflate(
				ResourceUtils.getLayoutId(activity,
						"com_mobogenie_paysdk_layout_gv"),
				null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both init steps read rootView, so they must run after onCreateView, and the login views
		// must exist before any handler message calls showLoading or hideLoading.
		initWebView();
		initLoginViews();
	}
	
	private static final String logTag = "UnipinUI";
	
	/**
	 * Sends the order's status on a NotifyTask. Only answers to INPROGRESS requests drive the
	 * flow: a success status posts message 3, an error status ends with PAYMENT_FAILED, and
	 * anything else re-polls through scheduleRetry. SUCCESS and ERROR requests are final
	 * notifications whose answers are not acted on, except that they are saved when the request
	 * fails.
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
						// Pending re-polls (message 1) are dropped first, so no further status
						// request goes out once the result is known.
						handler.removeMessages(1);
						handler.sendEmptyMessage(3);
					} else if (res.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_ERROR) {
						handler.removeMessages(1);
						finishWithError(PrineVia.ErrorCode.PAYMENT_FAILED);
					} else {
						scheduleRetry();
					}
				}
			}
			@Override
			protected void onError(NotifyError err) {
				super.onError(err);

				// A failed INPROGRESS request counts as one more attempt and re-polls, so request
				// errors also use up the retry limit.
				PayStatus status = request.getStatus();
				if (status == PayStatus.SUCCESS || status == PayStatus.ERROR) {
					// keep the final status so it can be reported later
					OrderNotifier notifier = new OrderNotifier(GudangVUI.this.activity);
					OrderNotifyParam orderNotifyParam = new OrderNotifyParam(orderId, status, request.getErrorCode());
					notifier.save(orderNotifyParam);
					
					OrderReport report = new OrderReport();
					report.setReportState("0");
					report.setChannelName(product.getChannelName());
					report.setCurrency(item.getCurrency());
					report.setProductName(item.getProductName());
					report.setAmount("0");
					report.setOrderId(orderId);
					RecordManager.getInstance(GudangVUI.this.activity).addReport(report);
				} else {
					scheduleRetry();
				}
			}
		};
		notifyMobogenieServer.execute(new NotifyRequest[]{req});
	}

	/** Polls the order status again until the retry limit is reached, then gives up with a timeout. */
	private void scheduleRetry() {
		// This test means retryCount < retryLimit. With the bridge's limit 5 and delay 3000 ms,
		// the first poll is followed by up to five re-polls 3 s apart, six polls in all, and a
		// sixth non-final answer ends with PAYMENT_TIMEOUT. A back press (limit 1, delay 1 ms)
		// allows only one re-poll.
		if (retryCount <= retryLimit - 1) {
			++retryCount;
			handler.sendEmptyMessageDelayed(1, retryDelay);
		} else {
			handler.removeMessages(1);
			finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
		}
	}
	
	private void initWebView() {

		
		
		webView = (WebView) rootView
				.findViewById(ResourceUtils.getId(
						activity,
						"com_mobogenie_paysdk_gv_webview"));
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript must be on for the page to call the "Android" bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Only methods marked @JavascriptInterface are callable from the page's script on newer
		// API levels.
		webView.addJavascriptInterface(new WebAppInterface(activity), "Android");
		webView.setVisibility(View.VISIBLE);
        
        webView.loadUrl(buildPaymentUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
 
        webView.setWebViewClient(new WebViewClient(){

        	@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
        		// Any certificate error cancels the load instead of proceeding, so the page is not
        		// shown over a connection that failed its checks.
        		handler.cancel();
        	}
        	
			@Override
			 public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress dialog shown at each page start is hidden in onPageFinished;
				// dismissDialogs in the finish paths also clears it.
				showProgressDialog();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}
        	
        });
	}

	
	/** Bridge exposed to the payment page's JavaScript as "Android". */
	public class WebAppInterface {
	    Context context;

	    WebAppInterface(Context c) {
	        context = c;
	    }

	    /** Called by the payment page to start checking the order result. */
	    @JavascriptInterface
	    public void showToast() {
		    // Bridge calls arrive on a WebView thread rather than the main thread, so the work is
		    // posted to the handler as message 2 instead of touching views here. The limit 5 and
		    // delay 3000 ms govern the polling that follows.
		    scheduleStatusMessage(5, 3000L);
	    }
	}
	
	/** Builds the payment page url from the channel settings and the order. */
    private String buildPaymentUrl(){
    	 String merchantid = null;
    	// If the "other" settings fail to parse, the stack trace is printed and both url and
    	// merchantid stay null.
    	try {
			KeyValueParser parser = new KeyValueParser(product.getOther());
			url = parser.getString("url");
			merchantid = parser.getString("merchantid");
		} catch (ConfigParseException e) {
			e.printStackTrace();
		}
        
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("merchantid", merchantid));
        // String.valueOf of the Double amount gives, for example, "5.0" for a price of 5 and
        // "1.99" for 1.99.
        nvps.add(new BasicNameValuePair("amount", String.valueOf(payOrder.getAmount())));
        nvps.add(new BasicNameValuePair("product", payOrder.getProductName())); 
        nvps.add(new BasicNameValuePair("custom", orderId)); 
        // Only the SANDBOX environment adds demo=1; other environments send just the four
        // parameters above.
        if (PrineVia.getInstance().getEnvironment() == Environment.SANDBOX)
        	nvps.add(new BasicNameValuePair("demo", "1"));  
        // The url field is set above before this call, because buildQueryUrl reads it.
        return buildQueryUrl(nvps); 
	}
    
    private String buildQueryUrl(List<NameValuePair> nameValuePairs)
    {
        // The configured url is taken as an already-encoded path, while appendQueryParameter
        // encodes each name and value, so a custom order id "ab c" is sent as custom=ab%20c.
        Uri.Builder builder = new Uri.Builder()
                .encodedPath(url);
        for (NameValuePair pair : nameValuePairs)
        {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        return builder.toString();
    }
    
	private void initLoginViews() {
		loginParent = rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_auto_login_parent"));
		// Starts hidden; showLoading only animates in when the view is not VISIBLE, so the first
		// poll shows it.
		loginParent.setVisibility(View.GONE);
		loginIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_auto_login_icon"));
		// The icon's background must be an AnimationDrawable for this cast to succeed.
		loginAnimation = (AnimationDrawable) loginIcon.getBackground();
		loginState = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "com_mobogenie_paysdk_auto_login_state"));
	}
	
	private void finishSuccess() {
		dismissDialogs();
		Intent data = new Intent();
		data.putExtra("o", payOrder);
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_SUCCESS, data);
		// The caller gets the success result first, then the final SUCCESS notification is started
		// before the activity finishes.
		notifyServer(PayStatus.SUCCESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
		activity.finish();
	}
	
	private void finishPending() {
		dismissDialogs();
		Intent data = new Intent();
		data.putExtra("o", payOrder);
		// Reached for games that are not client games: the caller gets RESULT_INPROGRESS and no
		// status is requested from the server.
		PrineVia.getInstance().ensurePaymentCallback(PrineVia.REQUEST_CODE, PrineVia.RESULT_INPROGRESS, data);
		activity.finish();
	}
	
	private void finishWithError(PrineVia.ErrorCode errCode) {
		dismissDialogs();
		// The ERROR notification's answer is ignored unless the request fails, when it is saved
		// for later reporting. The activity is not finished here; the error listener, if set,
		// decides what follows.
		notifyServer(PayStatus.ERROR, errCode);
		hideLoading();
		if (errorListener != null) {
			errorListener.onPaymentError(errCode);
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
					// The view is hidden and the frame animation stopped only when the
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
		// A back press starts the check at once with a limit of 1 and a 1 ms delay, so at most two
		// polls run before a timeout.
		scheduleStatusMessage(1, 1L);
		return false;
	}
	
	private void scheduleStatusMessage(int retryLimit, long retryDelay) {
		// retryLimit and retryDelay must be set before message 2 starts polling, since
		// scheduleRetry reads them on every non-final answer.
		this.retryLimit = retryLimit;
		this.retryDelay = retryDelay;
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Message codes: 0 shows the url in msg.obj, 2 starts the result check, 1 sends one
	 * in-progress poll, 3 ends in success and -1 ends in timeout. Built with no Looper, it runs on
	 * the thread that creates the fragment, where the view changes are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
    		case 0:
    			// show the page given in msg.obj
    			hideLoading();
    			webView.setVisibility(View.VISIBLE);
    			webView.loadUrl((String) msg.obj);
				break;
    		case 2:
    			// page closed: poll the order for client games, else report it in progress
    			webView.setVisibility(View.GONE);
				if (AppConfig.getInstance(activity).getGameType() == GameType.CLIENT_GAME) {
					// Resetting retryCount gives each check the full retry limit, even after an
					// earlier check ran.
					retryCount = 0;
					handler.sendEmptyMessage(1);
				} else {
					finishPending();
				}
				break;
			case 1:
				// ask the server for the order status
				showLoading();
				webView.setVisibility(View.GONE);
				loginState.setText(ResourceUtils.getString(activity,
						"com_mobogenie_paysdk_in_progress"));
				// The answer to this request decides the next step in notifyServer's onSuccess or
				// onError.
				notifyServer(PayStatus.INPROGRESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
				break;
    		case 3:
    			hideLoading(); 
				finishSuccess();
				break;
			case -1:
				hideLoading();
				finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
				break;
			default:
				break;
			}
		}
	};
}
