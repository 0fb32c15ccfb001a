package com.evsara.snsutils;

import com.evsara.apphelper.SNSGameHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.services.FacebookService;

/**
 * Requests between friends: the game's own requests to the game server (start), Facebook app
 * requests (invites, lives), the messages that reach the game, and how often a friend may be sent
 * a message of a type. Message types: 1 send a life, 2 ask for a life, 3 invite.
 */
public class SNSFriendMultiReqsHelper {

	public static final int MSG_SEND_LIFE = 1;
	public static final int MSG_ASK_LIFE = 2;
	public static final int MSG_INVITE = 3;
	/** Request type that lists the game server's messages for the player. */
	public static final int REQ_MESSAGES = 100;
	private static final int DEFAULT_SEND_INTERVAL = 86400;

	private static SNSFriendMultiReqsHelper helper = null;

	private JSONArray kakaoFriends = new JSONArray();

	public static SNSFriendMultiReqsHelper getHelper() {
		if (helper == null) {
			helper = new SNSFriendMultiReqsHelper();
		}
		return helper;
	}

	private SNSConfigManager mgr() {
		return SNSConfigManager.getConfigManager();
	}

	private SNSFacebookHelper fb() {
		return SNSFacebookHelper.getHelper();
	}

	// ---- requests to the game server

	/**
	 * Posts request reqId of this type with the game's data ud (branch_cn: the social network) to
	 * the game server as the player's social id; the listener gets the server's error code and
	 * data, or -1 when the server cannot be reached. False when the player is not signed in.
	 */
	public boolean start(final int reqId, int type, String ud, int branch_cn, final SNSFriendMultiListenner listener) {
		SNSConfigManager mgr = mgr();
		String snsID = SNSGameHelper.getHelper().getFacebookUid();
		if (snsID == null || snsID.length() == 0) {
			return false;
		}
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("snsID", snsID);
		params.put("branch", String.valueOf(branch_cn));
		params.put("type", String.valueOf(type));
		params.put("reqId", String.valueOf(reqId));
		params.put("data", ud == null ? "" : ud);
		if (type == REQ_MESSAGES) {
			params.put("stamp", String.valueOf(mgr.getGameDataListener().getKakaoMessageStampNative()));
		}
		params.put("time", String.valueOf(mgr.getCurrentTime()));
		mgr.logErrorInfo("multiRequest: " + params.toString());
		SNSHttpHelper.post(mgr.getGameServerURL() + "multiRequest.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(content);
				} catch (Exception ex) {
					mgr().logErrorInfo("invalid multiRequest answer: " + content);
				}
				if (listener != null) {
					if (obj == null) {
						listener.onRequestFinished(-1, reqId, "");
					} else {
						listener.onRequestFinished(obj.optInt("error", -1), reqId, obj.optString("data"));
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				mgr().logErrorInfo("multiRequest failed: " + content);
				if (listener != null) {
					listener.onRequestFinished(-1, reqId, "");
				}
			}
		});
		return true;
	}

	// ---- messages

	/** Loads the Facebook requests sent to the player into the game; false when not logged in. */
	public boolean getFBMsgs() {
		if (!fb().isLoggedIn()) {
			return false;
		}
		SNSFacebookListener game = fb().listener();
		List<FacebookService.AppRequest> list = FacebookService.getRequests(fb().getAccessToken());
		game.clearFBMessage();
		for (FacebookService.AppRequest r : list) {
			game.addFBMessage(r.id, r.from, r.data, r.message, String.valueOf(r.time));
		}
		mgr().getGameDataListener().updateMessageUI(list.size() > 0);
		return true;
	}

	/**
	 * Loads the game server's messages for the Kakao player (those after the game's message
	 * stamp) into the game: data is a JSON array of {id, fid, type, info, time}.
	 */
	public boolean getKakaoMsgs() {
		return start(0, REQ_MESSAGES, null, 2, new SNSFriendMultiListenner() {
			public void onRequestFinished(int error, int reqId, String decDataStr) {
				if (error != 0) {
					return;
				}
				SNSFacebookListener game = fb().listener();
				JSONArray list;
				try {
					list = new JSONArray(decDataStr);
				} catch (Exception ex) {
					list = new JSONArray();
				}
				game.clearFBMessage();
				for (int i = 0; i < list.length(); i++) {
					JSONObject m = list.optJSONObject(i);
					if (m != null) {
						game.addFBMessage(m.optString("id"), m.optString("fid"), m.optString("type"), m.optString("info"),
								m.optString("time"));
					}
				}
				mgr().getGameDataListener().updateMessageUI(list.length() > 0);
			}
		});
	}

	// ---- Facebook friends

	/** Friends who play the game. */
	public int getFBFrdCount() {
		int count = 0;
		if (fb().isLoggedIn()) {
			for (FacebookService.User u : fb().getFriends()) {
				if (u.appUser) {
					count++;
				}
			}
		}
		return count;
	}

	/** Lets the player pick friends who do not play yet and sends them invites. */
	public void fbInvite() {
		pickFriends(false, mgr().getLocalizedString("fb_invite_title", "Invite Friends"), MSG_INVITE,
				mgr().getLocalizedString("fb_invite_msg", "Come and play with me!"));
	}

	/** Lets the player pick friends who play and asks them for a life. */
	public void fbAskForLife() {
		pickFriends(true, mgr().getLocalizedString("fb_askforlife_title", "Ask Friends for Lives"), MSG_ASK_LIFE,
				mgr().getLocalizedString("fb_askforlife_msg", "Please send me a life!"));
	}

	private void pickFriends(final boolean appUsers, final String title, final int type, final String message) {
		fb().whenLoggedIn(new Runnable() {
			public void run() {
				ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
				for (FacebookService.User u : fb().getFriends()) {
					if (u.appUser == appUsers) {
						fb().getFacebookIconLocal(u.id);
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("ItemImage", u.id);
						item.put("ItemTitle", u.name);
						item.put("ItemText", u.id);
						items.add(item);
					}
				}
				mgr().getGameDataListener().showFaceBookInviteFriendsList(title, items, new SNSFBFriendListListener() {
					public void onSendButtonClicked(String[] uids, Object userData) {
						sendRequests(uids, message, type);
					}
				}, null);
			}
		});
	}

	private List<String> sendRequests(String[] uids, String message, int type) {
		List<String> sent = FacebookService.sendRequests(fb().getAccessToken(), uids, message, String.valueOf(type));
		mgr().logErrorInfo("facebook requests of type " + type + " sent: " + sent.size());
		return sent;
	}

	/** Sends a life to each friend of the comma separated uids; the result is null when none was sent. */
	public void fbSendLife(final String uids, final SNSFBFuncCallback callback) {
		fb().whenLoggedIn(new Runnable() {
			public void run() {
				List<String> sent = sendRequests(uids.split(","),
						mgr().getLocalizedString("fb_sendlife_msg", "Here is a life for you!"), MSG_SEND_LIFE);
				if (callback != null) {
					callback.onFuncCompleted(sent.isEmpty() ? null : sent, null);
				}
			}
		});
	}

	// ---- how often a message may be sent (defaults kSendMsgTimes: {"fid:type": time allowed again})

	public void setSendMsgInterval(String fid, int type) {
		setSendMsgInterval(fid, type, DEFAULT_SEND_INTERVAL);
	}

	/** The next message of this type to fid may be sent after seconds. */
	public void setSendMsgInterval(String fid, int type, int seconds) {
		JSONObject times = readJSON("kSendMsgTimes");
		try {
			times.put(fid + ":" + type, mgr().getCurrentTime() + seconds);
		} catch (Exception ex) {
			mgr().logException(ex);
		}
		mgr().setNSDefaultValue("kSendMsgTimes", times.toString());
	}

	/** Seconds until a message of this type may be sent to fid again; 0 when it may now. */
	public int getSendMsgInterval(String fid, int type) {
		long allowed = readJSON("kSendMsgTimes").optLong(fid + ":" + type);
		return (int) Math.max(0, allowed - mgr().getCurrentTime());
	}

	// ---- lives the player took from friends' messages today (defaults kFBMsgCheckTimes)

	/**
	 * Counts the friends' messages the player has taken today: uidstr is a comma separated list of
	 * senders, typestr their types (one for all, or one each).
	 */
	public void addFBMsgCheckTimes(String uidstr, String typestr) {
		JSONObject checks = todayChecks();
		String[] uids = uidstr.split(",");
		String[] types = typestr.split(",");
		try {
			for (int i = 0; i < uids.length; i++) {
				String type = types.length == uids.length ? types[i] : types[0];
				String key = type + ":" + uids[i];
				checks.put(key, checks.optInt(key) + 1);
				if (type.equals(String.valueOf(MSG_SEND_LIFE))) {
					checks.put("last", uids[i]);
				}
			}
		} catch (Exception ex) {
			mgr().logException(ex);
		}
		mgr().setNSDefaultValue("kFBMsgCheckTimes", checks.toString());
	}

	/**
	 * When lives from friends were taken today, shows them in the game (how many, the seconds left
	 * of the day, the last friend who sent a life) and answers true.
	 */
	public boolean showUnlimitLife() {
		JSONObject checks = todayChecks();
		int lives = 0;
		JSONArray keys = checks.names();
		for (int i = 0; keys != null && i < keys.length(); i++) {
			if (keys.optString(i).startsWith(MSG_SEND_LIFE + ":")) {
				lives += checks.optInt(keys.optString(i));
			}
		}
		if (lives == 0) {
			return false;
		}
		SNSConfigManager mgr = mgr();
		int secondsLeft = 86400 - (mgr.getCurrentHour() * 3600 + mgr.getCurrentMinute() * 60 + mgr.getCurrentSecond());
		String uid = checks.optString("last");
		mgr.getGameDataListener().updateUnlimitlifDataAndUI(lives, secondsLeft, uid, SNSGameHelper.getHelper().getFBNameWithId(uid));
		return true;
	}

	private JSONObject todayChecks() {
		JSONObject checks = readJSON("kFBMsgCheckTimes");
		int today = mgr().getTodayDate();
		if (checks.optInt("date") != today) {
			checks = new JSONObject();
			try {
				checks.put("date", today);
			} catch (Exception ex) {
				mgr().logException(ex);
			}
		}
		return checks;
	}

	private JSONObject readJSON(String key) {
		String text = mgr().getNSDefaultValue(key);
		try {
			return text == null ? new JSONObject() : new JSONObject(text);
		} catch (Exception ex) {
			return new JSONObject();
		}
	}

	// ---- Kakao friends (loaded by SNSKakaoHelper.getAppFriends)

	void setKakaoFriends(JSONArray friends) {
		kakaoFriends = friends;
	}

	/** The nickname of a Kakao friend, or the player's own; "" for an unknown id. */
	public String getKakaoNameWithId(String uid) {
		SNSConfigManager mgr = mgr();
		if (uid != null && uid.equals(mgr.getNSDefaultValue("kakaouid"))) {
			return mgr.getNSDefaultValue("kakaoname");
		}
		for (int i = 0; i < kakaoFriends.length(); i++) {
			JSONObject f = kakaoFriends.optJSONObject(i);
			if (f != null && f.optString("user_id").equals(uid)) {
				return f.optString("nickname");
			}
		}
		return "";
	}
}
