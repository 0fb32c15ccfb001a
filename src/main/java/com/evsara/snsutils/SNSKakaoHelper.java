/*
 * Drives a lazily created Kakao client for the signed-in player. initSession records the activity,
 * then either refreshes the user info or starts login. Every user answer passes through
 * storeUserInfo, which writes the defaults, remembers the profile image URL in iconUrls and binds
 * the id in the game. Most calls share the handler built by answer, so callers always get one
 * callback shape. The friend fetch fills iconUrls before calling getKakaoIconPath, which downloads
 * and caches icons in the app cache folder. The loading dialog is created and dismissed only on
 * the main looper.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evsara.apphelper.SNSGameHelper;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.story.BasePostStoryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kakao sign-in, friends, messages and story posts (the Korean build). The player's Kakao id and
 * nickname are kept in the defaults (kakaouid, kakaoname). Callbacks get the Kakao result, or null
 * when the call failed.
 */
public class SNSKakaoHelper extends SNSPluginBase {

	/**
	 * The request code given to startActivityForResult for the story screen; onActivityResult
	 * matches it.
	 */
	public static final int REQUEST_POST_STORY = 7301;
	/** The asset posted when the named story picture ships nowhere. */
	private static final String STORY_PICTURE = "kakao_story.png";

	private static SNSKakaoHelper helper = null;

	private Activity activity = null;
	private Kakao kakao = null;
	private ProgressDialog loadingDialog = null;
	/**
	 * Lets showLoadingDialog and dismissLoadingDialog be called from any thread while the dialog
	 * itself is handled on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** The profile_image_url the Kakao answers gave for each user (the player and the friends). */
	private final Map<String, String> iconUrls = Collections.synchronizedMap(new HashMap<String, String>());

	public static SNSKakaoHelper getHelper() {
		if (helper == null) {
			helper = new SNSKakaoHelper();
		}
		return helper;
	}

	private SNSConfigManager mgr() {
		return SNSConfigManager.getConfigManager();
	}

	public Kakao getKakao() {
		if (kakao == null) {
			// Built on first use with the client id from the system info, so the config manager
			// must have its context and settings before any Kakao call.
			kakao = new Kakao(mgr().getContext(), mgr().getSystemInfoValue("kKakaoClientID"));
		}
		return kakao;
	}

	/** Signs in at scene load; a player still signed in only has the user info read again. */
	public void initSession(Activity act) {
		// Recorded before login, because loginKakao hands this activity to the client.
		activity = act;
		if (getKakao().isLoggedIn()) {
			getUserInfo();
		} else {
			loginKakao(null);
		}
	}

	public boolean isKakaoLogin() {
		return getKakao().isLoggedIn();
	}

	/** A handler that answers callback with the result (userData: the extra) or with null on an error. */
	private KakaoResponseHandler answer(final SNSFBFuncCallback callback, final Object userData, final boolean isUser) {
		return new KakaoResponseHandler(mgr().getContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// isUser is true only for sign-in and user-info answers. Logout and unregister
				// answers are never stored as a user.
				if (isUser) {
					// Runs before the callback, so the callback already sees the new defaults and
					// the binding in the game.
					storeUserInfo(result);
				}
				if (callback != null) {
					callback.onFuncCompleted(result, userData);
				}
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				mgr().logErrorInfo("kakao error " + httpStatus + "/" + kakaoStatus + ": " + result);
				if (callback != null) {
					// userData is dropped on error. A caller such as InviteFriend, which passes
					// the friend id as userData, therefore sees both arguments null on failure.
					callback.onFuncCompleted(null, null);
				}
			}
		};
	}

	public void loginKakao(SNSFBFuncCallback callback) {
		getKakao().login(activity, answer(callback, null, true));
	}

	public void logoutKakao(SNSFBFuncCallback callback) {
		getKakao().logout(answer(callback, null, false));
	}

	public void unregisterKakao(SNSFBFuncCallback callback) {
		getKakao().unregister(answer(callback, null, false));
	}

	public void getUserInfo() {
		getKakao().userInfo(answer(null, null, true));
	}

	private void storeUserInfo(JSONObject user) {
		SNSConfigManager mgr = mgr();
		String uid = user.optString("user_id");
		String name = user.optString("nickname");
		iconUrls.put(uid, user.optString("profile_image_url"));
		mgr.setNSDefaultValue("kakaouid", uid);
		mgr.setNSDefaultValue("kakaoname", name);
		// Stored as 1 or 0, and a missing field counts as not blocked.
		mgr.setNSDefaultInt("kakaomsgblocked", user.optBoolean("message_blocked") ? 1 : 0);
		mgr.getGameDataListener().bindSNSId(uid, name);
	}

	/** Gives the game the player's friends (those who play are registered) and keeps them in reqs. */
	public void getAppFriends(final SNSFriendMultiReqsHelper reqs) {
		getKakao().friends(new KakaoResponseHandler(mgr().getContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				SNSGameDataListener game = mgr().getGameDataListener();
				JSONArray all = new JSONArray();
				// Cleared only when an answer arrives. On error the game keeps its previous friend
				// list.
				game.removeAllKakaoFriend();
				String[] lists = { "app_friends", "friends" };
				for (String key : lists) {
					// A missing list gives null, and the loop then skips that key.
					JSONArray list = result.optJSONArray(key);
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject f = list.optJSONObject(i);
						String fid = f.optString("user_id");
						all.put(f);
						// Must come before getKakaoIconPath so the icon can be downloaded. For
						// example, a friend with no profile_image_url and no cached file is added
						// with loaded 0.
						iconUrls.put(fid, f.optString("profile_image_url"));
						game.addKakaoFriend(fid, f.optString("nickname"), getKakaoIconPath(fid).length() > 0 ? 1 : 0,
								key.equals("app_friends") ? 1 : 0);
					}
				}
				// Passed even when empty, so a player with no friends clears the earlier list in
				// reqs.
				reqs.setKakaoFriends(all);
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				mgr().logErrorInfo("kakao friends failed: " + result);
			}
		});
	}

	/** Invites a friend who does not play; the callback's userData is the friend's id when it was sent. */
	public void InviteFriend(String fid, String fName, SNSFBFuncCallback callback) {
		// The localized template falls back to the built-in text, and %s takes the friend name.
		String msg = String.format(mgr().getLocalizedString("kakao_invite_msg", "%s님, 같이 게임해요!"), fName);
		getKakao().sendMessage(answer(callback, fid, false), fid, msg, "kakao_invite.jpg");
	}

	/**
	 * Sends a message of the type to a friend and tells the game whether it went; a sent one starts
	 * the wait before the next of its type to that friend.
	 */
	public void postMsgToKakaoFriend(final String fid, String msg, String pic, final int type) {
		getKakao().sendMessage(answer(new SNSFBFuncCallback() {
			public void onFuncCompleted(final Object result, Object userData) {
				// Only a sent message starts the wait. The game is told either way, with true or
				// false.
				if (result != null) {
					SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(fid, type);
				}
				final SNSGameHelper game = SNSGameHelper.getHelper();
				game.runOnGLThread(new Runnable() {
					public void run() {
						game.onKakaoInviteSend(fid, result != null);
					}
				});
			}
		}, null, false), fid, msg, pic);
	}

	/**
	 * Opens the story screen with the picture (a file of the remote image folder, else an asset,
	 * else the placeholder asset); the screen writes its own text.
	 */
	public void postToKakaoStory(String desc, String picture, String type) {
		// The remote image folder is checked first. If the file is absent, path stays the bare
		// name, which is then treated as an asset.
		File f = new File(mgr().getItemImagePath(), picture);
		String path = f.exists() ? f.getAbsolutePath() : picture;
		if (!f.exists()) {
			try {
				// Opening and closing only tests that the asset exists. If it is missing, the
				// IOException switches to STORY_PICTURE; for example, a picture found in neither
				// place is posted as kakao_story.png.
				mgr().getContext().getAssets().open(picture).close();
			} catch (IOException ex) {
				path = STORY_PICTURE;
			}
		}
		Intent intent = new Intent(activity, KakaoPostStoryActivity.class);
		intent.putExtra(BasePostStoryActivity.EXTRA_MEDIA_PATH, path);
		activity.startActivityForResult(intent, REQUEST_POST_STORY);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_POST_STORY) {
			// The story screen's result is only logged; nothing is credited or retried.
			mgr().logErrorInfo("kakao story screen closed: " + resultCode);
		}
	}

	/**
	 * The cached icon of a Kakao user, fetched from the user's profile_image_url when it is not
	 * cached yet; "" when there is none.
	 */
	public String getKakaoIconPath(String uid) {
		File dir = new File(mgr().getContext().getCacheDir(), "kakaoicons");
		File f = new File(dir, uid + ".png");
		String url = iconUrls.get(uid);
		// Downloads only when no file is cached and a non-empty URL is known. A cached file is
		// reused even if the URL has changed since, and an id never seen returns "" unless its
		// file already exists.
		if (!f.exists() && url != null && url.length() > 0) {
			dir.mkdirs();
			try {
				InputStream in = new URL(url).openStream();
				FileOutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[4096];
				// read returns -1 at end of stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception ex) {
				mgr().logException(ex);
				// A partly written file is removed so that a failed download is not later taken as
				// a cached icon.
				f.delete();
			}
		}
		return f.exists() ? f.getAbsolutePath() : "";
	}

	/** Forgets the signed-in player (logout) and tells the game. */
	public void clearLogoutLocalData() {
		SNSConfigManager mgr = mgr();
		mgr.setNSDefaultValue("kakaouid", null);
		mgr.setNSDefaultValue("kakaoname", null);
		mgr.setNSDefaultInt("kakaomsgblocked", 0);
		// An empty array replaces the friend list, so no friends of the previous player remain.
		SNSFriendMultiReqsHelper.getHelper().setKakaoFriends(new JSONArray());
		// Called last, so the game sees the cleared defaults and friend list.
		mgr.getGameDataListener().kakaoLogoutFinishedFile();
	}

	/** Forgets everything Kakao kept on the device (unregister), then as a logout. */
	public void clearLocalData() {
		SNSConfigManager mgr = mgr();
		// These keys are cleared only on unregister; the keys a logout clears follow through
		// clearLogoutLocalData.
		mgr.setNSDefaultInt("kakaoblockedingame", 0);
		mgr.setNSDefaultInt("showkakaodialog", 0);
		mgr.setNSDefaultValue("kSendMsgTimes", null);
		clearLogoutLocalData();
	}

	public void showLoadingDialog(final String msg) {
		uiHandler.post(new Runnable() {
			public void run() {
				// No dialog is shown while one is already up or before an activity is recorded.
				if (loadingDialog == null && activity != null) {
					loadingDialog = ProgressDialog.show(activity, "", msg, true, false);
				}
			}
		});
	}

	public void dismissLoadingDialog() {
		uiHandler.post(new Runnable() {
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}
}
