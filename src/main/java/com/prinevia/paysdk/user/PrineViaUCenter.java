/*
 * Runs a single login at a time through one shared instance. login stores the caller's callback
 * and country code, reports CONNECTION_ERROR at once when there is no network, and otherwise
 * starts a LoginHandler. The host passes activity results into LoginCallBack, which unpacks the
 * Intent extras stored under the EXTRA_ keys and reports success or error to the stored callback.
 * The in-progress flag and the stored callback are shared state, so LoginCallBack relies on an
 * earlier login call having set the callback.
 */
package com.prinevia.paysdk.user;

import android.app.Activity;
import android.content.Intent;

import com.prinevia.paysdk.login.AuthorizationCode;
import com.prinevia.paysdk.login.LoginChannel;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.ArgumentChecker;
import com.prinevia.sdk.EventTracker;
import com.prinevia.sdk.LoginBackData;
import com.prinevia.sdk.LoginHandler;
import com.prinevia.sdk.NetworkUtils;
import com.prinevia.sdk.StatisticsReporter;

public class PrineViaUCenter {

	private final static String className = PrineViaUCenter.class.getName();

	public static final int REQUEST_LOGIN_CODE = 1000;
	public static final int RESULT_LOGIN_CODE_SUCCESS = 100;
	public static final int RESULT_LOGIN_CODE_ERROR = 101;
	public static final int RESULT_LOGIN_CODE_AUTH_SUCCESS = 102;
	
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_USER = "user";
	public static final String EXTRA_AUTH_CODE = "auth";
	public static final String EXTRA_FB_ACCESS_TOKEN = "fb_access_token";
	public static final String EXTRA_BACK_DATA = "back_data";

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls still get one
	 * instance.
	 */
	private static PrineViaUCenter instance;
	private ICYPayLoginCallback loginCallback;
	/**
	 * Cleared when a login result comes back or deliverError runs, so later login calls are
	 * ignored only while a login is in progress.
	 */
	private boolean loginInProgress;
	/**
	 * Starts empty and is replaced by each accepted login call; it keeps the last value after that
	 * login ends.
	 */
	private String countryCode;

	private PrineViaUCenter() {
		this.loginInProgress = false;
		this.countryCode = "";
	}

	public static synchronized PrineViaUCenter getInstance() {
		if (null == instance)
			instance = new PrineViaUCenter();
		return instance;
	}

	/**
	 * Starts a login.
	 * 
	 * @param activity
	 *            The activity context
	 * @param callback
	 *            The ICYPayLoginCallback to use.
	 * @param loginMehtod
	 *            the login method
	 * @param countryCode
	 *            the country code
	 */
	public void login(Activity activity, ICYPayLoginCallback callback, LoginChannel loginMehtod, String countryCode,
			String loginParam) {
		// Allow only one login at a time; further calls are ignored while one is in progress
		if (!loginInProgress) {
			loginInProgress = true;
			this.countryCode = countryCode;
			ArgumentChecker.checkNotNull(callback, "MoboUCenter Login Callback");
			ArgumentChecker.checkNotNull(activity, "MoboUCenter Login Activity");
			this.loginCallback = callback;
			
			// With no network, no LoginHandler is started: the error goes to the callback first,
			// then the failure is tracked with the error's numeric code and reported with the app
			// id.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				deliverError(ErrorCode.CONNECTION_ERROR);
				EventTracker.getInstance().track(new EventTracker.TrackEvent(9, String.valueOf(ErrorCode.CONNECTION_ERROR.getErrorCode())));
				StatisticsReporter.getInstance().report(activity, Utils.getAppId(activity), "");
				return;
			}
			
			// On this path the flag stays set, so further login calls are ignored until
			// LoginCallBack or deliverError clears it.
			new LoginHandler(activity, countryCode, loginMehtod).start(loginParam);
		}
	}

	/**
	 * Only REQUEST_LOGIN_CODE is handled, and any other request code leaves the flag untouched.
	 * For that request the flag is cleared before the result is examined, so AUTH_SUCCESS, cancel
	 * and unknown results still allow a new login even though they deliver nothing.
	 */
	public void LoginCallBack(int request, int result, Intent data) {
		switch (request) {
		case REQUEST_LOGIN_CODE:
			loginInProgress = false;
			switch (result) {
			case RESULT_LOGIN_CODE_SUCCESS:
				AuthorizationCode authCode = data.getParcelableExtra(EXTRA_AUTH_CODE);
				LoginBackData resultData = (LoginBackData) data.getSerializableExtra(EXTRA_BACK_DATA);
				PrineViaUser prineviaUser = data.getParcelableExtra(EXTRA_USER);
				deliverSuccess(resultData, prineviaUser);
				break;
			case RESULT_LOGIN_CODE_AUTH_SUCCESS:
				break;
			case RESULT_LOGIN_CODE_ERROR:
				// The error extra is cast to ErrorCode, so the sender must store an ErrorCode
				// constant under EXTRA_ERROR_CODE.
				ErrorCode error = (ErrorCode) data.getSerializableExtra(EXTRA_ERROR_CODE);
				deliverError(error);
				break;
			// Nothing is delivered on cancel.
			case Activity.RESULT_CANCELED:
				break;

			default:
				break;
			}
			break;

		}
	}

	/**
	 * Clears the flag before calling back, so the callback can start a new login from inside
	 * onError.
	 */
	private void deliverError(ErrorCode error) {
		loginInProgress = false;
		loginCallback.onError(error);
	}

	/**
	 * Clears the flag before calling back, so the callback can start a new login from inside
	 * onSuccess.
	 */
	private void deliverSuccess(LoginBackData resultData, PrineViaUser user) {
		loginInProgress = false;
		loginCallback.onSuccess(resultData, user);
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Pairs a numeric code, which login passes to event tracking as a string, with a readable
	 * message.
	 */
	public enum ErrorCode {
		/**
		 * Unknown error (other errors)
		 */
		UNKNOWN_ERROR(0, "Unknown error"),
		USER_PWD_ERROR(1, "User or password error"),
		FACEBOOK_ERROR(2, "FaceBook error"),
		CONNECTION_ERROR(3,"Network connection error"),
		REQUEST_ACCESS_TOKEN_ERROR(4,"Request access token error"),
		APP_ID_MISMATCH(201,"app id mismatching"),
		APP_SECRET_MISMATCH(202,"app secret mismatching"),
		SERVER_SHUTDOWN(300,"Open api server shutdown")
		;
		private int errorCode;
		private String errorMsg="";
		private ErrorCode(int errorCode,String errorMsg) {
			this.errorCode = errorCode;
			this.errorMsg = errorMsg;
		}
		
		public String getErrorMsg() {
			return errorMsg;
		}
		
		public int getErrorCode() {
			return errorCode;
		}

		
	}
}
