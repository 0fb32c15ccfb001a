/*
 * Runs one Fortumo in-app payment for an order passed in the launching intent and reports the
 * outcome as an activity result. onCreate builds a PrineViaOrder from the intent extras. A
 * ServiceInfoTask then fetches the Fortumo service id and secret, and startPayment hands a request
 * to the Fortumo SDK. The SDK callbacks either finish with an error or, on success or pending, go
 * through setRetryPolicy to the handler. For client games the handler polls the server with
 * INPROGRESS notifications until it answers success or error or the retries run out. Every finish
 * sets the result, and all but the in-progress finish also send a final status notification to the
 * server.
 */
package com.prinevia.paysdk.channel.fortumo;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.NotifyError;
import com.prinevia.sdk.ServiceInfoRequest;
import com.prinevia.sdk.ServiceInfo;
import com.prinevia.sdk.ServiceInfoTask;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;
import mp.PaymentResponse;

/**
 * Fortumo Activity,Use Fortumo pay
 * 
 * 
 */
public class FortumoActivity extends PaymentActivity {
	private static final String TAG = FortumoActivity.class.getName();

	private ProductItem item;
	private ProductJson product;
	private PrineViaOrder order;
	/**
	 * PrineVia order id from the "orderId" extra; it keys every server notification and is also
	 * sent to Fortumo as the product name.
	 */
	private String orderId;
	private String clientOrderId;

	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private ImageView iconView;
	private TextView stateView;

	/**
	 * Number of delayed polls already queued in the current round, checked against maxRetries in
	 * retryStatusQuery.
	 */
	private int retryCount = 0;

	/**
	 * Message 0 shows the loading view and sends one INPROGRESS poll. Message 1, sent by
	 * setRetryPolicy after Fortumo reports success or pending, either starts polling for client
	 * games or finishes at once with RESULT_INPROGRESS and no server notification.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showLoading();
				stateView.setText(ResourceUtils.getString(FortumoActivity.this,
						"com_mobogenie_paysdk_in_progress"));
				notifyServer(PayStatus.INPROGRESS,
						PrineVia.ErrorCode.UNKNOWN_ERROR);
				break;

			case 1:
				AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
				if (appConfig.getGameType() == GameType.CLIENT_GAME) {
					// Reset so that each new round gets the full maxRetries budget before it times
					// out.
					retryCount = 0;
					handler.sendEmptyMessage(0);
				} else {
					finishWithResult(PrineVia.RESULT_INPROGRESS);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onPaymentCanceled(PaymentResponse response) {
		super.onPaymentCanceled(response);
		DebugUtils.v(TAG, "onPaymentCanceled");
		finishWithError(PrineVia.ErrorCode.USER_CANCELED);
	}

	@Override
	protected void onPaymentFailed(PaymentResponse response) {
		super.onPaymentFailed(response);
		DebugUtils.v(TAG, "onPaymentFailed");
		finishWithError(PrineVia.ErrorCode.PAYMENT_FAILED);
	}

	/**
	 * Pending and success are handled alike: neither ends the activity directly, and the handler
	 * decides between polling and an in-progress result.
	 */
	@Override
	protected void onPaymentPending(PaymentResponse response) {
		super.onPaymentPending(response);
		DebugUtils.v(TAG, "onPaymentPending");
		// set retry policy
		setRetryPolicy(5, 3000L);
	}

	@Override
	protected void onPaymentSuccess(PaymentResponse response) {
		super.onPaymentSuccess(response);
		DebugUtils.v(TAG, "onPaymentSuccess");
		// set retry policy
		setRetryPolicy(5, 3000L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set content view
		setContentView(ResourceUtils.getLayoutId(this,
				"com_mobogenie_paysdk_layout_facebook_loading"));
		initViews();

		// get param from intent
		item = (ProductItem) getIntent().getSerializableExtra("item");
		product = (ProductJson) getIntent().getSerializableExtra("product");
		orderId = getIntent().getStringExtra("orderId");

		this.clientOrderId = getIntent().getStringExtra("client_orderId");

		// orderId becomes the PrineVia order id, while the client order id becomes the order's own
		// id.
		order = new PrineViaOrder();
		// The intent must carry the "item" and "product" extras; if one is missing, this throws a
		// NullPointerException before any payment starts.
		order.setChannelName(product.getChannelName());
		order.setCountry(item.getCountry());
		order.setCurrency(item.getCurrency());
		order.setPrineViaOrderId(orderId);
		order.setOrderId(clientOrderId);
		order.setProductName(item.getProductName());
		order.setItemValue(item.getItemValue());
		String categoryId = item.getCategoryId();
		CategoryLoader categoryLoader = new CategoryLoader(this);
		CategoryJson category = categoryLoader.getCategory(categoryId);
		order.setCategoryType(category.getCategoryType());

		// take payments
		MpUtils.enablePaymentBroadcast(this,
				"com.prinevia.paysdk.PAYMENT_BROADCAST_PERMISSION");

		// Service info is looked up by the item's country and service code, because the secret
		// that startPayment needs is not in the intent.
		ServiceInfoRequest serviceInfoRequest = new ServiceInfoRequest(
				item.getCountry(), item.getServiceCode());

		// Runs asynchronously, and the payment starts only from onSuccess, when both the service
		// id and the secret are non-empty; otherwise the activity finishes with
		// PAYMENT_SERVER_ERROR.
		new ServiceInfoTask(getApplicationContext()) {

			@Override
			protected void onSuccess(ServiceInfo result) {
				super.onSuccess(result);
				DebugUtils.v(TAG, "getServiceID" + result.getServiceId());
				// Logs only whether a secret arrived and masks its value.
				DebugUtils.v(TAG, "getSecret"
						+ (TextUtils.isEmpty(result.getSecret()) ? "" : "***"));
				// start payment
				if (!TextUtils.isEmpty(result.getServiceId())
						&& !TextUtils.isEmpty(result.getSecret())) {
					hideLoading();
					startPayment(result.getServiceId(), result.getSecret());
				} else {
					DebugUtils.e(TAG, "Can't get service info!");
					finishWithError(PrineVia.ErrorCode.PAYMENT_SERVER_ERROR);
				}
			}

			@Override
			protected void onError(NotifyError e) {
				super.onError(e);
				// A failed lookup ends the activity with USER_CANCELED and reports ERROR with that
				// code to the server.
				hideLoading();
				finishWithError(PrineVia.ErrorCode.USER_CANCELED);
			}

			// Overridden without calling super, so nothing runs when the task starts.
			@Override
			protected void onStart() {
			}
		}.execute(serviceInfoRequest);
	}

	/**
	 * Finds the loading overlay by resource name and hides it. The icon's background must be an
	 * AnimationDrawable, or the cast throws.
	 */
	private void initViews() {
		loadingView = findViewById(ResourceUtils.getId(this,
				"com_mobogenie_paysdk_auto_login_parent"));
		loadingView.setVisibility(View.GONE);
		iconView = (ImageView) findViewById(ResourceUtils.getId(this,
				"com_mobogenie_paysdk_auto_login_icon"));
		loadingAnimation = (AnimationDrawable) iconView.getBackground();
		stateView = (TextView) findViewById(ResourceUtils.getId(this,
				"com_mobogenie_paysdk_auto_login_state"));
	}

	/**
	 * Create the payment using SDK
	 * 
	 * @param serviceID
	 * @param secret
	 */
	private void startPayment(String serviceID, String secret) {
		// The display string shows the item's product name, while the PrineVia order id goes in as
		// the Fortumo product name, and the purchase is marked consumable. makePayment comes from
		// PaymentActivity, whose callbacks above receive the outcome.
		PaymentRequest request;
		PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();

		// here you create fortumo payment request
		builder.setService(serviceID, secret);
		builder.setDisplayString(order.getProductName());
		builder.setProductName(orderId);
		builder.setConsumable(true);
		request = builder.build();
		makePayment(request);
	}

	/**
	 * Puts the order under "o" for the caller. It is called with RESULT_SUCCESS after a successful
	 * poll and with RESULT_INPROGRESS for games that are not client games.
	 */
	private void finishWithResult(int resultCode) {
		Intent data = new Intent();
		data.putExtra("o", order);
		// The main activity passes the result on to PrineVia's callback. Only code 200 also
		// tells the server SUCCESS.
		setResult(resultCode, data);
		if (resultCode == PrineVia.RESULT_SUCCESS) {
			notifyServer(PayStatus.SUCCESS,
					PrineVia.ErrorCode.UNKNOWN_ERROR);
		}
		finish();
	}

	/**
	 * Sends an ERROR notification with the given code, then finishes. The notify task uses the
	 * application context, not this activity.
	 */
	private void finishWithError(PrineVia.ErrorCode errorCode) {
		// finish with error
		Intent data = new Intent();
		data.putExtra("ec", errorCode);
		// 201 is the error result code, and the PrineVia.ErrorCode travels in the "ec" extra.
		setResult(PrineVia.RESULT_ERROR, data);
		notifyServer(PayStatus.ERROR, errorCode);
		finish();
	}

	/**
	 * Starts the fade-in and frame animation only when the overlay is not already visible, so
	 * repeated polls do not restart them.
	 */
	private void showLoading() {
		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), ResourceUtils.getAnimId(this,
							"com_mobogenie_paysdk_auto_load_in_anim"));
			loadingView.startAnimation(animation);
			loadingAnimation.start();
		}
	}

	/**
	 * The overlay is set GONE and the frame animation stopped only when the fade-out ends. If the
	 * overlay is not visible, nothing happens.
	 */
	private void hideLoading() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), ResourceUtils.getAnimId(this,
							"com_mobogenie_paysdk_auto_load_out_anim"));
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadingView.setVisibility(View.GONE);
					loadingAnimation.stop();
				}
			});
			loadingView.startAnimation(animation);
		}
	}

	/**
	 * Sends the status and error code for orderId. Only replies to INPROGRESS polls are acted on:
	 * order status success finishes with RESULT_SUCCESS, which sends a second, SUCCESS
	 * notification, error finishes with PAYMENT_FAILED, and anything else schedules another poll.
	 * Replies to SUCCESS or ERROR notifications are ignored.
	 */
	private void notifyServer(PayStatus status,
			final PrineVia.ErrorCode errorCode) {

		DebugUtils.v(TAG, "notifyMoboServer(" + status.toString()
				+ ") MobogenieOrderId=" + orderId);

		NotifyRequest request = new NotifyRequest(orderId, status,
				errorCode.getErrorCode());

		new NotifyTask(getApplicationContext()) {

			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(NotifyResponse result) {
				super.onSuccess(result);

				// the task's own request tells which status was sent
				if (this.request.getStatus() == PayStatus.INPROGRESS) {
					if (result.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS) {
						// Drops any queued poll so that none fires for an activity that is
						// finishing.
						handler.removeMessages(0);
						finishWithResult(PrineVia.RESULT_SUCCESS);
					} else if (result.getOrderStatus() == PrineViaActivity.OrderStatus.ORDERSTATUE_ONNOTIFY_ERROR) {
						handler.removeMessages(0);
						finishWithError(PrineVia.ErrorCode.PAYMENT_FAILED);
					} else {
						retryStatusQuery();
					}
				}
			}

			// A failed INPROGRESS poll uses up one retry. A failed SUCCESS or ERROR notification
			// is stored with OrderNotifier and also recorded as a report under the channel name
			// "fortumo".
			@Override
			protected void onError(NotifyError e) {
				super.onError(e);

				PayStatus status = this.request.getStatus();

				if (status != PayStatus.SUCCESS
						&& (status != PayStatus.ERROR)) {
					retryStatusQuery();
				} else {
					OrderNotifyParam notifyParam = new OrderNotifyParam(
							orderId, status, this.request.getErrorCode());
					new OrderNotifier(getApplicationContext())
							.save(notifyParam);
					RecordManager.getInstance(getApplicationContext()).addReport(
							new OrderReport(order.getPrineViaOrderId(), "fortumo",
									"", "0", order.getProductName(), order.getAmount()
									+ "", order.getCurrency()));

				}
			}

		}.execute(request);
	}

	/**
	 * Defaults until setRetryPolicy replaces them; both SDK callbacks set 5 retries and 3000 ms.
	 */
	private int maxRetries = 1;
	private long retryDelay = 3000;

	/**
	 * With maxRetries 5, message 1 sends the first poll at once. Each unresolved reply then queues
	 * another poll 3000 ms later while retryCount goes from 0 to 5, so six polls run over about 15
	 * s, and the next unresolved reply ends the activity with PAYMENT_TIMEOUT.
	 */
	private void retryStatusQuery() {
		if (retryCount <= maxRetries - 1) {
			retryCount++;
			handler.sendEmptyMessageDelayed(0, retryDelay);
		} else {
			handler.removeMessages(0);
			finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
		}
	}

	/**
	 * Message 1 is sent right away, so the new values apply to the polling round it starts.
	 */
	private void setRetryPolicy(int retry, long delay) {
		maxRetries = retry;
		retryDelay = delay;
		handler.sendEmptyMessage(1);
	}

}
