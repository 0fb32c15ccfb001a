/*
 * Runs one Mironix payment for an order passed in the launching intent. The screen stays locked to
 * the orientation the caller asked for, and the back key is ignored. onCreate builds a
 * PrineViaOrder from the extras, and one second later the handler builds and starts a purchase by
 * button id. paymentResult receives the outcome: an error finishes with an error code, while any
 * other status either starts server polling through INPROGRESS notifications for client games or
 * finishes at once. Polling, the notifications and the finish methods share orderId, order and
 * retryCount, and onDestroy clears queued handler messages.
 */
package com.prinevia.paysdk.channel.mironix;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.paysdk.http.bean.CategoryJson;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineViaOrder;
import com.prinevia.paysdk.user.GameType;
import com.prinevia.paysdk.user.UserInfo;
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
import com.mironix.android.api.IMironixPurchase;
import com.mironix.android.api.IMironixResult;
import com.mironix.android.api.MironixActivity;
import com.mironix.android.api.PaymentMode;
import com.mironix.android.api.impl.LogLevel;
import com.mironix.android.api.impl.MironixPurchaseFactory;
import com.mironix.android.api.impl.MironixStatus;
import com.mironix.android.api.impl.PurchaseParamByButtonId;
import com.mironix.android.rt.impl.broadcast.PSMSType;

import java.util.HashMap;

/**
 * Operator UI Pay activity
 * 
 */
public class PrineViaActivity extends MironixActivity {

	private static final String TAG = PrineViaActivity.class.getName();

	private UserInfo userInfo;
	private PrineViaOrder order;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private ImageView iconView;
	private TextView stateView;
	/**
	 * Orientation from the "app_orientation" extra, applied again whenever a configuration change
	 * reports a different one.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	private ProductItem item;
	private ProductJson product;
	private String orderId;
	private String clientOrderId;

	/**
	 * Number of delayed polls queued in the current round; paymentResult resets it to 0 before
	 * polling starts.
	 */
	private int retryCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugUtils.v(TAG, "onCreate");

		LogLevel.setLevel(Log.INFO);
		orientation = getIntent().getIntExtra("app_orientation",
				Configuration.ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation);
		// createPurchase reads the service user id from this user info, and finishSuccess returns
		// it. If the "u" extra is missing, createPurchase throws, and the handler turns that into
		// UNKNOWN_ERROR.
		userInfo = getIntent().getParcelableExtra("u");

		// init param from intent
		item = (ProductItem) getIntent().getSerializableExtra("item");
		product = (ProductJson) getIntent().getSerializableExtra("product");
		orderId = getIntent().getStringExtra("orderId");
		clientOrderId = getIntent().getStringExtra("client_orderId");

		order = new PrineViaOrder();
		// The "item" and "product" extras are required; without them this throws before the view
		// is set up.
		order.setChannelName(product.getChannelName());
		order.setCountry(item.getCountry());
		order.setCurrency(item.getCurrency());
		// orderId becomes the PrineVia order id, while the client order id becomes the order's own
		// id.
		order.setPrineViaOrderId(orderId);
		order.setOrderId(clientOrderId);
		order.setProductName(item.getProductName());
		order.setItemValue(item.getItemValue());
		String categoryId = item.getCategoryId();
		CategoryLoader categoryLoader = new CategoryLoader(this);
		CategoryJson category = categoryLoader.getCategory(categoryId);
		order.setCategoryType(category.getCategoryType());

		// setup view
		setContentView(ResourceUtils.getLayoutId(this,
				"com_mobogenie_paysdk_layout_facebook_loading"));
		initViews();
		// The purchase is not started here: handler message 1 starts it one second after creation.
		handler.sendEmptyMessageDelayed(1, 1000);

	}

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
	 * Message 1 starts the Mironix purchase. Message 0 sends one INPROGRESS poll, and each answer
	 * either finishes the activity or queues the next poll.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showLoading();
				stateView.setText(ResourceUtils.getString(PrineViaActivity.this,
						"com_mobogenie_paysdk_in_progress"));
				notifyServer(PayStatus.INPROGRESS,
						PrineVia.ErrorCode.UNKNOWN_ERROR);
				break;

			case 1:

				try {
					// The app secret comes from the "sec" extra. Any exception here is shown as a
					// toast and ends the activity with an error.
					IMironixPurchase mironixPurchase = createPurchase(getIntent().getStringExtra(
							"sec"));
					startPayment(mironixPurchase);
				} catch (Exception e) {
					Toast.makeText(PrineViaActivity.this, "Exception", Toast.LENGTH_LONG).show();
					finishWithError(PrineVia.ErrorCode.UNKNOWN_ERROR);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued polls and a purchase start that has not yet run, so none of them runs
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requests the caller's orientation again when the device reports a different one.
		if (orientation != newConfig.orientation) {
			setRequestedOrientation(orientation);
		}
	}

	/**
	 * Builds a purchase by button id. The button id comes from the product, and the country and
	 * product name come from the item. MYID carries the PrineVia order id, the service name is
	 * fixed, and the payment mode is BOTH. EXTERNAL_UID is added only when the user's service user
	 * id is non-empty.
	 */
	public IMironixPurchase createPurchase(String secret) {
		IMironixPurchase mironixPurchase = MironixPurchaseFactory.createForButtonId();
		mironixPurchase.putParam(PurchaseParamByButtonId.APPSECRET, secret);
		mironixPurchase.putParam(PurchaseParamByButtonId.COUNTRY, item.getCountry());
		Log.v(TAG, "product.getButtonId()=" + product.getButtonId());
		mironixPurchase.putParam(PurchaseParamByButtonId.BUTTON_ID,
				product.getButtonId());
		mironixPurchase.putParam(PurchaseParamByButtonId.PAYMENT_MODE,
				PaymentMode.BOTH.name());
		mironixPurchase.putParam(PurchaseParamByButtonId.PRODUCT_NAME,
				item.getProductName());
		mironixPurchase.putParam(PurchaseParamByButtonId.SERVICE_NAME, "prinevia");
		mironixPurchase.putParam(PurchaseParamByButtonId.MYID, orderId);

		if (!TextUtils.isEmpty(userInfo.getServiceUserId())) {
			mironixPurchase.putParam(PurchaseParamByButtonId.EXTERNAL_UID,
					userInfo.getServiceUserId());
		}
		return mironixPurchase;
	}

	@Override
	public void paymentResult(IMironixResult paymentResult) {
		DebugUtils.v(TAG, "paymentResult");
		MironixStatus status = paymentResult.getStatus();
		String paymentId = paymentResult.getInappPurchaseId();
		boolean isSms = paymentResult.isConfirmed();
		PSMSType billingType = paymentResult.getBilling();
		String currency = paymentResult.getCurrency();
		double amount = paymentResult.getAmount();
		String country = paymentResult.getCountry();
		String msisdn = paymentResult.getMsisdn();
		String myid = paymentResult.getMyId();
		String inappPurchaseId = paymentResult.getInappPurchaseId();

		// Gathers the result fields into one debug line. The buffer is then cleared and reused for
		// the error details or the billing type.
		StringBuffer buff = new StringBuffer();
		buff.append("paymentResult:");
		buff.append(" paymentId=" + paymentId);
		buff.append(" confirmed=" + isSms);
		buff.append(" currency=" + currency);
		buff.append(" amount=" + amount);
		buff.append(" country=" + country);
		buff.append(" msisdn=" + msisdn);
		buff.append(" myid=" + myid);
		buff.append(" inappPurchaseId=" + inappPurchaseId);
		DebugUtils.v(TAG, buff.toString());

		// Only MironixStatus.ERROR counts as failure. Every other status is handled as a completed
		// payment.
		if (MironixStatus.ERROR.equals(status)) {
			DebugUtils.v(TAG, "payment failed");

			// handle errors
			long errorCode = paymentResult.getErrorCode();
			String errorMessage = paymentResult.getErrorMessage();
			int errorDetail = paymentResult.getErrorDetail();

			buff.delete(0, buff.length());
			buff = buff.append("payment failed detail:")
					.append(" errorCode:" + errorCode)
					.append(" errorMessage:" + errorMessage)
					.append(" errorDetail:" + errorDetail);
			DebugUtils.v(TAG, "" + buff.toString());
			// Code 10210111 is treated as a user cancel, the same as its entry in ERROR_CODE_MAP;
			// every other error code becomes PAYMENT_FAILED.
			if (errorCode == 10210111L) {
				finishWithError(PrineVia.ErrorCode.USER_CANCELED);
			} else {
				finishWithError(PrineVia.ErrorCode.PAYMENT_FAILED);
			}
		} else {
			DebugUtils.v(TAG, "status:" + status.toString());

			buff.delete(0, buff.length());
			buff = buff.append("billingType" + billingType.toString());
			AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
			// Client games wait for the server to confirm through polling. Other games finish now:
			// an online game gets RESULT_INPROGRESS, and any other game gets RESULT_SUCCESS.
			if (appConfig.getGameType() == GameType.CLIENT_GAME) {
				retryCount = 0;
				handler.sendEmptyMessage(0);
			} else {
				finishSuccess();
			}
			DebugUtils.v(TAG, "" + buff.toString());
		}
	}

	/**
	 * Returns the user info under "u" and the order under "o". Only the branch for games that are
	 * not online sends a SUCCESS notification; after a successful poll, that is a second
	 * notification.
	 */
	private void finishSuccess() {
		Intent data = new Intent();
		data.putExtra("u", userInfo);
		data.putExtra("o", order);
		// online games get their own result code
		AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
		if (appConfig.getGameType() == GameType.ONLINE_GAME) {
			setResult(PrineVia.RESULT_INPROGRESS, data);
		} else {
			setResult(PrineVia.RESULT_SUCCESS, data);
			notifyServer(PayStatus.SUCCESS, PrineVia.ErrorCode.UNKNOWN_ERROR);
		}
		finish();
	}

	/**
	 * The ERROR notification is sent only when orderId is non-empty, but the result is set and the
	 * activity finishes either way.
	 */
	private void finishWithError(PrineVia.ErrorCode errorCode) {
		// finish with error
		Intent data = new Intent();
		data.putExtra("ec", errorCode);
		setResult(PrineVia.RESULT_ERROR, data);

		// notify server
		if (!TextUtils.isEmpty(orderId)) {
			notifyServer(PayStatus.ERROR, errorCode);
		}
		// A timeout is also recorded with RecordManager under the channel name "mironix".
		if (errorCode == PrineVia.ErrorCode.PAYMENT_TIMEOUT) {
			RecordManager.getInstance(getApplicationContext()).addReport(
					new OrderReport(order.getPrineViaOrderId(), "mironix", "", "0",
							order.getProductName(), order.getAmount() + "",
							order.getCurrency()));
		}
		finish();
	}

	/**
	 * This maps Mironix error codes to SDK error codes, and several Mironix codes share one SDK code.
	 */
	public static HashMap<Long, PrineVia.ErrorCode> ERROR_CODE_MAP = new HashMap<Long, PrineVia.ErrorCode>() {
		{
			put(20090801L, PrineVia.ErrorCode.CONNECTION_ERROR);
			put(20090802L, PrineVia.ErrorCode.CONNECTION_ERROR);
			put(20090803L, PrineVia.ErrorCode.PAYMENT_FAILED);
			put(20090804L, PrineVia.ErrorCode.PAYMENT_FAILED);
			put(10210128L, PrineVia.ErrorCode.PAYMENT_FAILED);
			put(10210111L, PrineVia.ErrorCode.USER_CANCELED);
			put(20090805L, PrineVia.ErrorCode.PAYMENT_FAILED);
			put(20090101L, PrineVia.ErrorCode.PAYMENT_FAILED);
			put(20090127L, PrineVia.ErrorCode.PAYMENT_FAILED);
		}
	};

	/**
	 * Only replies to INPROGRESS polls are acted on. Order status success finishes through
	 * finishSuccess, and any other status, error included, schedules another poll, unlike the
	 * Fortumo activity, which stops on error. Replies to SUCCESS or ERROR notifications are
	 * ignored.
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
					if (result.getOrderStatus() == OrderStatus.ORDERSTATUE_ONNOTIFY_SUCCESS) {
						handler.removeMessages(0);
						finishSuccess();
					} else {
						retryStatusQuery();
					}
				}
			}

			@Override
			protected void onError(NotifyError e) {
				super.onError(e);
				// A failed poll uses up one retry. A failed SUCCESS or ERROR notification is only
				// stored with OrderNotifier, without the report that the Fortumo flow adds.
				PayStatus status = this.request.getStatus();

				if (status != PayStatus.SUCCESS
						&& (status != PayStatus.ERROR)) {
					retryStatusQuery();
				} else {
					OrderNotifyParam notifyParam = new OrderNotifyParam(
							orderId, status, this.request.getErrorCode());
					new OrderNotifier(getApplicationContext())
							.save(notifyParam);
				}
			}

		}.execute(request);
	}

	/**
	 * Each time retryCount is 0 through 10, another poll is queued 5000 ms later. After the
	 * immediate first poll, up to 11 more run over about 55 s, and the next unresolved reply ends
	 * the activity with PAYMENT_TIMEOUT.
	 */
	private void retryStatusQuery() {

		if (retryCount <= 10) {
			retryCount++;
			handler.sendEmptyMessageDelayed(0, 5000);
		} else {
			handler.removeMessages(0);
			finishWithError(PrineVia.ErrorCode.PAYMENT_TIMEOUT);
		}

	}

	public enum OrderStatus {// 0: orderstatus = 'create'；1: onnotify_err：2: onnotify_success；
		ORDERSTATUE_CREATE(0, "create"), ORDERSTATUE_ONNOTIFY_ERROR(1, "error"), ORDERSTATUE_ONNOTIFY_SUCCESS(
				2, "success");

		/**
		 * Each constant stores its code and label, but fromCode does not read these fields; its
		 * own switch maps numbers to constants.
		 */
		private int code;
		private String label = "";

		private OrderStatus(int code, String label) {
			this.code = code;
			this.label = label;
		}

		/**
		 * Unknown codes, such as 3 or -1, fall back to ORDERSTATUE_CREATE, so an unexpected server
		 * value keeps the polling going instead of finishing it.
		 */
		public static OrderStatus fromCode(int code) {

			switch (code) {
			case 0:
				return ORDERSTATUE_CREATE;
			case 1:
				return ORDERSTATUE_ONNOTIFY_ERROR;
			case 2:
				return ORDERSTATUE_ONNOTIFY_SUCCESS;

			default:
				return ORDERSTATUE_CREATE;

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key so the user cannot leave while the purchase or polling runs; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
