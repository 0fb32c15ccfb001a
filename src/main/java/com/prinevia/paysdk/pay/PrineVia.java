/*
 * A singleton that runs the game's payment flow. requestConfig fetches a country's products,
 * stores them through CategoryLoader and returns them. pay opens PrineViaMainActivity for one item
 * and keeps the callback, which ensurePaymentCallback answers once when a result arrives with
 * REQUEST_CODE. startPayProcessor binds PrineViaService once and hands it the processor callback.
 */
package com.prinevia.paysdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.IBinder;

import com.prinevia.paysdk.Environment;
import com.prinevia.paysdk.ui.PrineViaMainActivity;
import com.prinevia.paysdk.user.UserInfo;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.AppConfig;
import com.prinevia.sdk.CategoryLoader;
import com.prinevia.sdk.NotifyError;
import com.prinevia.sdk.PayServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay SDK's facade: product configuration, payments and the background order processor.
 */
public class PrineVia {

	/**
	 * ensurePaymentCallback ignores any request code other than 2000.
	 */
	public static final int REQUEST_CODE = 2000;
	/**
	 * Any result code outside these three, such as a back-out, is treated as a user cancel.
	 */
	public static final int RESULT_SUCCESS = 200;
	public static final int RESULT_ERROR = 201;
	public static final int RESULT_INPROGRESS = 202;

	private static PrineVia instance;

	private Environment environment = Environment.LIVE;
	/** The callback of the payment in progress; it is answered once. */
	private PrineViaResultCallback resultCallback;
	private PrineViaProCallback proCallback;
	private ServiceConnection connection;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized PrineVia getInstance() {
		if (instance == null)
			instance = new PrineVia();
		return instance;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * Binds PrineViaService, which reports the kept orders and hands the settled ones to the callback.
	 */
	public void startPayProcessor(Activity activity, PrineViaProCallback callback) {
		// The callback is stored before the early return, so a later call replaces it. A service
		// that has already connected keeps the callback it received, because binding happens only
		// once and the connection is never cleared.
		proCallback = callback;
		if (connection != null)
			return;
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Only an in-process LocalBinder is used; any other binder leaves the service
				// without a callback.
				if (binder instanceof PrineViaService.LocalBinder)
					((PrineViaService.LocalBinder) binder).getService().setPayCallback(proCallback);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// Binding through the application context keeps the binding from being tied to this
		// activity.
		Context context = activity.getApplicationContext();
		context.bindService(new Intent(context, PrineViaService.class), connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Fetches the products of a country from the pay server, stores them for the payment screens
	 * and hands them to the callback.
	 */
	public void requestConfig(Activity activity, final RequestConfigCallback callback, String country) {
		// The country is set globally before the request, so AppConfig reports it even if the
		// request fails.
		AppConfig.getInstance(activity).setCountryCode(country);
		final CategoryLoader loader = new CategoryLoader(activity);
		// toJson builds the body from the country and the app id, and parse passes the answer
		// through unchanged.
		new PayServerTask<String, JSONObject>(activity, "config") {
			@Override
			protected JSONObject toJson(String country) throws JSONException {
				return new JSONObject().put("country", country).put("appId", Utils.getAppId(getContext()));
			}

			@Override
			protected JSONObject parse(JSONObject data) {
				return data;
			}

			@Override
			protected void onSuccess(JSONObject config) {
				// The config is saved first, so the returned list and the later payment screens
				// read the same stored configuration.
				loader.save(config);
				callback.onSuccess(loader.getProductInfos());
			}

			@Override
			protected void onError(NotifyError error) {
				// Only a positive code counts as a pay server error. -1 (no answer), -2
				// (unreadable answer) and 0 all map to CONNECTION_ERROR.
				callback.onError(error.getCode() > 0 ? ErrorCode.PAYMENT_SERVER_ERROR : ErrorCode.CONNECTION_ERROR);
			}
		}.execute(country);
	}

	/**
	 * Opens the payment screen for an item; the result reaches the callback once.
	 */
	public void pay(Activity activity, UserInfo userInfo, String itemId, String clientOrderId, String appSecret,
			PrineViaResultCallback callback) {
		// This replaces any unanswered earlier callback, so only the latest pay call is answered.
		resultCallback = callback;
		// The pay screen follows the game's current orientation; anything other than landscape
		// counts as portrait.
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		Intent intent = new Intent(activity, PrineViaMainActivity.class);
		intent.putExtra("itemId", itemId);
		intent.putExtra("u", userInfo);
		intent.putExtra("orderId", clientOrderId);
		intent.putExtra("app_secret", appSecret);
		intent.putExtra("app_orientation", landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.startActivity(intent);
	}

	/**
	 * Answers the payment callback: 200 success and 202 in progress with the order under "o", 201
	 * an error with the ErrorCode under "ec", any other result a cancel. Later calls for the same
	 * payment are ignored.
	 */
	public void ensurePaymentCallback(int requestCode, int resultCode, Intent data) {
		// The callback is read into a local and cleared before dispatch. A repeated result then
		// finds null and returns, and a callback that calls pay again keeps its new callback.
		PrineViaResultCallback callback = resultCallback;
		if (requestCode != REQUEST_CODE || callback == null)
			return;
		resultCallback = null;
		// For example, 201 with ec PAYMENT_TIMEOUT gives onPaymentError(PAYMENT_TIMEOUT), and 0
		// gives onPaymentError(USER_CANCELED).
		switch (resultCode) {
		case RESULT_SUCCESS:
			callback.onPaymentSuccess(data.getParcelableExtra("o"));
			break;
		case RESULT_ERROR:
			callback.onPaymentError((ErrorCode) data.getSerializableExtra("ec"));
			break;
		case RESULT_INPROGRESS:
			callback.onPaymentInprogress(data.getParcelableExtra("o"));
			break;
		default:
			callback.onPaymentError(ErrorCode.USER_CANCELED);
			break;
		}
	}

	/**
	 * Payment error codes; the number is what the pay server is told.
	 */
	public enum ErrorCode {
		UNKNOWN_ERROR(0, "Unknown error"),
		USER_CANCELED(1, "Payment canceled"),
		CONNECTION_ERROR(2, "Network connection error"),
		PAYMENT_FAILED(3, "Payment failed"),
		PAYMENT_TIMEOUT(4, "Payment timed out"),
		CHECK_ORDER_DENIED(5, "The order was denied"),
		PAYMENT_SERVER_ERROR(6, "Payment server error");

		private final int errorCode;
		private final String errorMsg;

		private ErrorCode(int errorCode, String errorMsg) {
			this.errorCode = errorCode;
			this.errorMsg = errorMsg;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}
	}
}
