/*
 * Singleton that reports game analytics through the Omniata SDK and pulls one remote setting back
 * from its channel API. initSession needs a non-empty API key from config, and until it succeeds
 * every public method returns at once. The typed track methods build a JSON object with "key" and
 * "value" entries and send it through trackEvent, which routes it to the matching SDK call. An
 * om_load event also triggers requestContent, which stores the channel's mini_game flag as the
 * showMiniGame default. Tutorial, Facebook login and login-success events are each sent at most
 * once per instance, guarded by their flags.
 */
package com.evsara.snsutils;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.omniata.android.sdk.Omniata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSiOmniataHelper extends SNSPluginBase {
	public static final boolean DEBUG = false;

	private static SNSiOmniataHelper helper = null;
	private boolean isInit = false;
	private String iOmniataAPIKEY = null;
	private SNSConfigManager mgr = null;
	boolean hasRunTrackTutorial = false;
	private boolean hasRunTrackLoginFb = false;
	private boolean hasRunLoginSuccess = false;

	public static SNSiOmniataHelper getHelper() {
		if (helper == null) {
			helper = new SNSiOmniataHelper();
		}
		return helper;
	}

	public void initSession(Activity act) {
		if (isInit) {
			return;
		}
		mgr = SNSConfigManager.getConfigManager();
		String playerId = mgr.getCurrentUserID();

		iOmniataAPIKEY = mgr.getSystemInfoValue("kiOmniataAPIKEY");
		// A missing key leaves isInit false, so a later initSession call tries again; an exception
		// from initialize also leaves it false.
		if (iOmniataAPIKEY == null || iOmniataAPIKEY.length() == 0) {
			return;
		}
		try {
			Omniata.initialize(act, iOmniataAPIKEY, playerId, DEBUG);
			isInit = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestContent() {
		if (!isInit) {
			return;
		}
		final int channelID = 37;
		String userID = mgr.getCurrentUserID();
		// An unknown user is sent as an empty uid parameter rather than the text null that
		// String.format would produce.
		if (userID == null)
			userID = "";
		String channelURL = String.format(
				"https://api.omniata.com/channel?uid=%s&api_key=%s&channel_id=%d", userID,
				iOmniataAPIKEY, channelID);
		mgr.logErrorInfo(channelURL);
		RequestParams params = new RequestParams();

		SNSHttpHelper.get(channelURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.optJSONArray("content");

					// Only the first content element is read; mini_game true stores 1, while false
					// or absent stores 0.
					if (array != null && array.length() > 0) {
						JSONObject js = array.optJSONObject(0);
						boolean miniGame = js.optBoolean("mini_game");
						int miniInt = miniGame ? 1 : 0;
						mgr.setNSDefaultInt("showMiniGame", miniInt);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				mgr.logErrorInfo("Omniata channel error:" + e + content);
			}
		});
	}

	public void trackEvent(JSONObject jsonObject) {
		if (!isInit) {
			return;
		}
		String key = jsonObject.optString("key");
		JSONObject value = jsonObject.optJSONObject("value");

		if ("om_load".equals(key)) {
			Omniata.trackLoad(value);
		} else if ("om_revenue".equals(key)) {
			// The total arrives as a string, so "0.99" becomes 0.99; a non-numeric string throws
			// NumberFormatException, which the JSONException handlers in the callers do not catch.
			double total = Double.valueOf(value.optString("total"));
			String currencyCode = value.optString("currency_code");
			Omniata.trackRevenue(total, currencyCode);
		} else {
			Omniata.track(key, value);
		}

		// This runs after the load event has been tracked, so the content request follows the
		// session load.
		if (key.equals("om_load")) {
			requestContent();
		}
	}

	public void trackTutorial(int step) {
		// Only the first tutorial step reported through this instance is sent; the flag is set
		// only after a successful send.
		if (!isInit || hasRunTrackTutorial) {
			return;
		}
		try {
			JSONObject dic = new JSONObject();
			dic.put("step", step);
			JSONObject param = new JSONObject();
			param.put("value", dic);
			param.put("key", "mc_tutorial");
			getHelper().trackEvent(param);
			hasRunTrackTutorial = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void trackBuyBooster(String name, int cost) {
		if (!isInit) {
			return;
		}
		try {
			JSONObject dic = new JSONObject();
			dic.put("product", name);
			dic.put("coins", cost);
			JSONObject param = new JSONObject();
			param.put("value", dic);
			param.put("key", "mc_soft_purchase");
			getHelper().trackEvent(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void trackLevelFinish(String level, boolean complete) {
		if (!isInit) {
			return;
		}
		try {
			JSONObject dic = new JSONObject();
			dic.put("level", level);
			dic.put("completed", complete);
			JSONObject param = new JSONObject();
			param.put("value", dic);
			param.put("key", "mc_played_level");
			getHelper().trackEvent(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void trackLoginFb(String gender, String dob) {
		if (!isInit || hasRunTrackLoginFb) {
			return;
		}
		try {
			JSONObject dic = new JSONObject();
			dic.put("gender", gender);
			dic.put("dob", dob);
			JSONObject param = new JSONObject();
			param.put("value", dic);
			param.put("key", "om_user");
			trackEvent(param);
			hasRunTrackLoginFb = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackPurchase(String productPath, String itemPrice) {
		if (!isInit) {
			return;
		}

		try {
			// The last dot-separated segment becomes the product ID, so "com.game.coins100" yields
			// "coins100"; a path without dots is used whole.
			String[] idPart = productPath.split("\\.");
			if (idPart.length > 0) {
				String itemID = idPart[idPart.length - 1];
				int goldNum = mgr.getGameDataListener().getGameResource(2);
				int lifeNum = mgr.getGameDataListener().getGameResource(8);
				JSONObject dic = new JSONObject();
				dic.put("product_id", itemID);
				dic.put("coins", goldNum);
				dic.put("lifes", lifeNum);
				// itemPrice stays a string here and is parsed to a double by trackEvent's
				// om_revenue branch, with the currency fixed to USD.
				dic.put("total", itemPrice);
				dic.put("currency_code", "USD");
				JSONObject param = new JSONObject();
				param.put("value", dic);
				param.put("key", "om_revenue");
				trackEvent(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackLoginSuccess() {
		if (!isInit || hasRunLoginSuccess) {
			return;
		}
		try {
			JSONObject dic = new JSONObject();

			boolean isFbLogin = SNSFacebookHelper.getHelper().isLoggedIn();

			String loginType = isFbLogin ? "Facebook" : "Guest";
			dic.put("login_type", loginType);

			int goldNum = mgr.getGameDataListener().getGameResource(2);
			int lifeNum = mgr.getGameDataListener().getGameResource(101);
			dic.put("coins", goldNum);
			dic.put("lifes", lifeNum);
			JSONObject param = new JSONObject();
			param.put("value", dic);
			param.put("key", "om_load");
			// Sending om_load also calls requestContent through trackEvent, so the channel request
			// is started before the mc_info event is sent.
			trackEvent(param);
			trackMCInfo();
			hasRunLoginSuccess = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackMCInfo() {
		if (!isInit) {
			return;
		}
		try {
			JSONObject dic = new JSONObject();
			String version = SNSConfigManager.getConfigManager()
					.getPackageVersion();
			// keep only major.minor; versions without a second dot stay whole
			int idx = version.indexOf(".", 2);
			// For example, "1.2.3" finds the dot at index 3 and becomes "1.2", while "1.25" has no
			// dot from index 2 on and stays whole.
			if (idx >= 0) {
				version = version.substring(0, idx);
			}
			dic.put("game_version", version);
			JSONObject param = new JSONObject();
			param.put("value", dic);
			param.put("key", "mc_info");
			trackEvent(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
