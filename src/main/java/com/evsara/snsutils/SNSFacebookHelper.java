package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.services.FacebookService;

/**
 * Facebook sign-in and sharing. The session is the access token, kept in the defaults (and in the
 * saved instance state) so that it outlives the activity; the player's id and name are kept beside
 * it. Results reach the game through its Facebook listener.
 */
public class SNSFacebookHelper {

	public static final int ACTION_INVITE = 2;
	public static final int ACTION_INVITE_OR_FEED = 3;

	private static final String KEY_TOKEN = "kFBAccessToken";
	private static final String KEY_UID = "kFBUid";
	private static final String KEY_NAME = "kFBName";
	private static final String KEY_REQUEST_IDS = "kFBRequestIds";

	private static SNSFacebookHelper helper = null;

	private String token = null;
	private SNSFBFuncCallback loginCallback = null;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static SNSFacebookHelper getHelper() {
		if (helper == null) {
			helper = new SNSFacebookHelper();
		}
		return helper;
	}

	private SNSConfigManager mgr() {
		return SNSConfigManager.getConfigManager();
	}

	private SNSGameDataListener game() {
		return mgr().getGameDataListener();
	}

	/** The game as told of Facebook results. */
	SNSFacebookListener listener() {
		return mgr().getFacebookListener();
	}

	private void runOnUI(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	// ---- session

	/**
	 * Reopens the session from the saved state, else from the token kept in the defaults; a token
	 * the service no longer takes is dropped.
	 */
	public void startSession(Activity act, Bundle savedInstanceState) {
		String saved = savedInstanceState == null ? null : savedInstanceState.getString(KEY_TOKEN);
		if (saved == null) {
			saved = mgr().getNSDefaultValue(KEY_TOKEN);
		}
		openSession(saved, false);
	}

	public void onResume() {
		checkSession();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (token != null) {
			outState.putString(KEY_TOKEN, token);
		}
	}

	/**
	 * An activity that returns may have changed the sign-in (e.g. the service's own screens), so
	 * the session is checked again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		checkSession();
	}

	private void checkSession() {
		if (token != null && FacebookService.me(token) == null) {
			closeSession();
		}
	}

	private boolean openSession(String accessToken, boolean fromLogin) {
		FacebookService.User me = FacebookService.me(accessToken);
		if (me == null) {
			closeSession();
			return false;
		}
		token = accessToken;
		SNSConfigManager mgr = mgr();
		mgr.setNSDefaultValue(KEY_TOKEN, token);
		mgr.setNSDefaultValue(KEY_UID, me.id);
		mgr.setNSDefaultValue(KEY_NAME, me.name);
		mgr.setNSDefaultInt("kFacebookLoginFlag", 1);
		SNSFacebookListener fb = listener();
		if (fb != null) {
			fb.setFbPlayerInfo(me.id, me.name);
			fb.setUserProfile(me.id, me.name, me.gender, me.locale);
			if (fromLogin) {
				// the game reads ifGotFacebookConnectPrize while it handles the first login
				fb.onFacebookLoginFinished();
				game().setExtraInfoInt("kFBConnectPrize", 1);
			}
		}
		return true;
	}

	private void closeSession() {
		token = null;
		SNSConfigManager mgr = mgr();
		mgr.setNSDefaultValue(KEY_TOKEN, null);
		mgr.setNSDefaultValue(KEY_UID, null);
		mgr.setNSDefaultValue(KEY_NAME, null);
	}

	public boolean isLoggedIn() {
		return token != null;
	}

	String getAccessToken() {
		return token;
	}

	// ---- login and logout

	/** Called once, with the player's id, after the next login succeeds; a cancelled login drops it. */
	public void setLoginCallback(SNSFBFuncCallback callback) {
		loginCallback = callback;
	}

	public void login() {
		runOnUI(new Runnable() {
			public void run() {
				SNSFBFuncCallback callback = loginCallback;
				loginCallback = null;
				boolean ok = isLoggedIn() || openSession(FacebookService.login(), true);
				mgr().logErrorInfo("facebook login " + (ok ? "succeeded" : "cancelled"));
				if (ok) {
					checkIncomingNotification();
					if (callback != null) {
						callback.onFuncCompleted(getFacebookUid(), null);
					}
				}
			}
		});
	}

	public void logout() {
		if (token != null) {
			FacebookService.logout(token);
		}
		closeSession();
	}

	/** Whether the player has already had the prize for connecting to Facebook (set at the first login). */
	public boolean ifGotFacebookConnectPrize() {
		SNSGameDataListener game = game();
		return game != null && game.getExtraInfoInt("kFBConnectPrize") == 1;
	}

	// ---- the player and the friends

	public String getFacebookUid() {
		String uid = isLoggedIn() ? mgr().getNSDefaultValue(KEY_UID) : null;
		return uid == null ? "" : uid;
	}

	public String getFacebookName() {
		String name = isLoggedIn() ? mgr().getNSDefaultValue(KEY_NAME) : null;
		return name == null ? "" : name;
	}

	/** The name of the player or of a friend; "" for an unknown id. */
	public String getFBNameWithId(String uid) {
		if (uid == null || uid.length() == 0 || uid.equals(getFacebookUid())) {
			return getFacebookName();
		}
		FacebookService.User user = FacebookService.getUser(token, uid);
		return user == null ? "" : user.name;
	}

	List<FacebookService.User> getFriends() {
		return FacebookService.getFriends(token);
	}

	/** Where the icon of uid is cached. */
	public String getFacebookIconPath(String uid) {
		File dir = new File(mgr().getContext().getCacheDir(), "fbicons");
		dir.mkdirs();
		return new File(dir, uid + ".png").getAbsolutePath();
	}

	/**
	 * The cached icon file of uid (the player's for null or ""), fetched from the service when it is
	 * not cached yet; "" when there is none.
	 */
	public String getFacebookIconLocal(String uid) {
		if (uid == null || uid.length() == 0) {
			uid = getFacebookUid();
		}
		if (uid.length() == 0) {
			return "";
		}
		String path = getFacebookIconPath(uid);
		File f = new File(path);
		if (!f.exists()) {
			byte[] image = FacebookService.getPicture(uid);
			if (image == null) {
				return "";
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				out.write(image);
				out.close();
			} catch (Exception ex) {
				mgr().logException(ex);
				f.delete();
				return "";
			}
		}
		return path;
	}

	// ---- requests from friends

	/** The request ids of the link the game was opened with; handled once the player is logged in. */
	public void setInviteRequestIdParam(String requestIds) {
		mgr().setNSDefaultValue(KEY_REQUEST_IDS, requestIds);
	}

	/**
	 * Tells the game of each request of the opening link (the sender becomes a received friend
	 * request) and removes it, then tells the game whether requests are waiting.
	 */
	public void checkIncomingNotification() {
		if (!isLoggedIn()) {
			return;
		}
		SNSConfigManager mgr = mgr();
		SNSGameDataListener game = game();
		String ids = mgr.getNSDefaultValue(KEY_REQUEST_IDS);
		if (ids != null) {
			mgr.setNSDefaultValue(KEY_REQUEST_IDS, null);
			for (String id : ids.split(",")) {
				FacebookService.AppRequest r = FacebookService.getRequest(token, id.trim());
				if (r != null && r.to.equals(getFacebookUid())) {
					if (game != null) {
						game.onReceivedFrdRequest(r.from, getFBNameWithId(r.from));
					}
					FacebookService.deleteRequest(token, r.id);
				}
			}
		}
		if (game != null) {
			game.updateMessageUI(!FacebookService.getRequests(token).isEmpty());
		}
	}

	public void notificationClear(String requestId) {
		if (isLoggedIn()) {
			FacebookService.deleteRequest(token, requestId);
		}
	}

	// ---- posts

	/** Runs the job now when logged in, else after the login it starts. */
	void whenLoggedIn(final Runnable job) {
		if (isLoggedIn()) {
			runOnUI(job);
		} else {
			setLoginCallback(new SNSFBFuncCallback() {
				public void onFuncCompleted(Object result, Object userData) {
					job.run();
				}
			});
			login();
		}
	}

	/** 1 posts the game to the feed, 2 invites friends, 3 invites when a friend can be invited, else posts. */
	public void startAction(final int action) {
		whenLoggedIn(new Runnable() {
			public void run() {
				boolean invite = action == ACTION_INVITE;
				if (action == ACTION_INVITE_OR_FEED) {
					for (FacebookService.User u : getFriends()) {
						invite = invite || !u.appUser;
					}
				}
				if (invite) {
					SNSFriendMultiReqsHelper.getHelper().fbInvite();
				} else {
					postFeed(mgr().getLocalizedString("fb_feed_msg", "Come and play with me!"));
				}
			}
		});
	}

	public void publicFBDailyBonus(String nstr, int type, int amount) {
		postFeed(String.format(mgr().getLocalizedString("fb_dailybonus_msg", "I just won %s with the lucky bonus!"), nstr));
	}

	public void publicFBPassLevel(String level, String score) {
		postFeed(String.format(mgr().getLocalizedString("fb_passlevel_msg", "I passed level %s with %s points!"), level, score));
	}

	public void publicFBPassFestivalLevel() {
		postFeed(mgr().getLocalizedString("fb_passfestival_msg", "I passed a festival level!"));
	}

	private void postFeed(final String message) {
		whenLoggedIn(new Runnable() {
			public void run() {
				boolean ok = FacebookService.postFeed(token, message);
				mgr().logErrorInfo("facebook feed " + (ok ? "posted: " : "failed: ") + message);
			}
		});
	}
}
