// Stand-in for the game's server (http://gameserver.example/, its pictures under /pictures/, and its remote data service on https://remote-data.example:3000).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users are told apart by their device ids (hmac, udid, adid of the status request) and get a user
 * id from 10001 on, unless a test set the status value userID. Saves are kept a user, the Facebook
 * copy a Facebook id. The status answer holds the user id, the stored save's id, loadSave 0 and the
 * stat login link, then every value a test set with setStatus. Payments answer unpaid unless a test
 * marked the transaction paid.
 */
public class GameServer {
	private static HttpServer server;
	private static HttpServer remoteServer;

	private static final Map<String, String> deviceUsers = new HashMap<String, String>();
	private static int nextUserID = 10001;
	private static final Map<String, Object> status = new HashMap<String, Object>();
	// userID -> {saveID, data}
	private static final Map<String, String[]> saves = new HashMap<String, String[]>();
	private static final Map<String, String> fbData = new HashMap<String, String>();
	private static final Map<String, String> items = new TreeMap<String, String>();
	private static final List<JSONObject> notices = new ArrayList<JSONObject>();
	private static final Set<String> paid = new HashSet<String>();
	private static final List<Map<String, String>> statLogins = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> noticeReports = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> payments = new ArrayList<Map<String, String>>();
	// friend requests: snsID -> the requests the user posted; messages {id, fid (sender), to, type, info, time}
	private static final Map<String, List<Map<String, String>>> multiRequests = new HashMap<String, List<Map<String, String>>>();
	private static final List<JSONObject> messages = new ArrayList<JSONObject>();
	// pictures a test gives: name -> bytes, served at /pictures/<name>
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	// remote data: uuid -> {uid, password}, token -> uid, uid/key -> {cas, data}
	private static String remoteDataKey = null;
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final Map<String, String[]> remoteData = new HashMap<String, String[]>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = BannerServer.open("gameserver.example", 80, false);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = BannerServer.form(ex);
				try {
					JSONObject answer = game(ex.getRequestURI().getPath(), form, ex.getRequestHeaders().getFirst("Host"));
					if (answer == null)
						BannerServer.reply(ex, 404, "text/plain", new byte[0]);
					else
						BannerServer.reply(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.createContext("/pictures/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] picture;
				synchronized (GameServer.class) {
					picture = pictures.get(ex.getRequestURI().getPath().substring("/pictures/".length()));
				}
				BannerServer.reply(ex, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
			}
		});
		server.start();
		remoteServer = BannerServer.open("remote-data.example", 3000, true);
		remoteServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = BannerServer.form(ex);
				try {
					JSONObject answer = remote(ex.getRequestURI().getPath(), form);
					BannerServer.reply(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		});
		remoteServer.start();
	}

	private static synchronized JSONObject game(String path, Map<String, String> form, String host) throws JSONException {
		String uid = form.get("userID");
		JSONObject ok = new JSONObject().put("success", 1);
		if (path.equals("/getStatus3.php")) {
			if (status.containsKey("userID")) {
				uid = String.valueOf(status.get("userID"));
			} else if (uid == null || !deviceUsers.containsValue(uid)) {
				String device = form.get("hmac") + "|" + form.get("udid") + "|" + form.get("adid");
				uid = deviceUsers.get(device);
				if (uid == null) {
					uid = String.valueOf(nextUserID++);
					deviceUsers.put(device, uid);
				}
			}
			String[] save = saves.get(uid);
			JSONObject answer = new JSONObject().put("userID", uid).put("saveID", save == null ? 0 : Integer.parseInt(save[0]))
					.put("loadSave", 0).put("kTopStatLinkLogin", "http://" + host + "/statLogin.php");
			for (Map.Entry<String, Object> e : status.entrySet())
				answer.put(e.getKey(), e.getValue());
			return answer;
		} else if (path.equals("/statLogin.php")) {
			statLogins.add(form);
			return ok;
		} else if (path.equals("/crashReport.php")) {
			crashReports.add(form);
			return ok;
		} else if (path.equals("/saveGame.php")) {
			if (uid == null || uid.equals("0") || form.get("data") == null)
				return new JSONObject().put("success", 0).put("error", "no user");
			String saveID = String.valueOf(parseInt(form.get("saveID")));
			saves.put(uid, new String[] { saveID, form.get("data") });
			return ok.put("saveID", Integer.parseInt(saveID));
		} else if (path.equals("/loadGame.php")) {
			String[] save = saves.get(uid);
			if (save == null)
				return new JSONObject().put("success", 0).put("error", "no save");
			return ok.put("saveID", Integer.parseInt(save[0])).put("data", save[1]);
		} else if (path.equals("/loadItems.php")) {
			return ok.put("items", new JSONObject(items));
		} else if (path.equals("/getNotice.php")) {
			return ok.put("notices", new JSONArray(notices));
		} else if (path.equals("/reportNotice.php")) {
			noticeReports.add(form);
			return ok;
		} else if (path.equals("/synchGameDataFB.php")) {
			// the copy with the higher save counter (extInfo.cnt) is kept
			String fid = form.get("fid");
			String data = form.get("data");
			if (fid == null || fid.length() == 0 || data == null)
				return new JSONObject().put("success", 0).put("error", "no fid");
			String kept = fbData.get(fid);
			if (kept == null || saveCount(data) >= saveCount(kept))
				fbData.put(fid, kept = data);
			return ok.put("data", kept);
		} else if (path.equals("/multiRequest.php")) {
			return multiRequest(form);
		} else if (path.equals("/paymentSend.php")) {
			payments.add(form);
			return ok.put("verified", paid.contains(form.get("tid")) ? 1 : 0).put("tid", form.get("tid"));
		}
		return null;
	}

	// Friend requests of a social id (snsID): each is kept for its sender; one whose data is a JSON
	// object with "to" is a message to that id. Type 100 answers the messages to snsID after "stamp"
	// (a JSON array in "data"); error 0 is success
	private static JSONObject multiRequest(Map<String, String> form) throws JSONException {
		String sns = form.get("snsID");
		if (sns == null || sns.length() == 0)
			return new JSONObject().put("success", 0).put("error", 1);
		if (!multiRequests.containsKey(sns))
			multiRequests.put(sns, new ArrayList<Map<String, String>>());
		multiRequests.get(sns).add(form);
		int type = parseInt(form.get("type"));
		JSONObject answer = new JSONObject().put("success", 1).put("error", 0);
		if (type == 100) {
			JSONArray list = new JSONArray();
			for (JSONObject m : messages) {
				if (m.getString("to").equals(sns) && m.getInt("id") > parseInt(form.get("stamp")))
					list.put(m);
			}
			return answer.put("data", list.toString());
		}
		JSONObject data;
		try {
			data = new JSONObject(form.get("data"));
		} catch (Exception e) {
			data = null;
		}
		if (data != null && data.has("to"))
			messages.add(new JSONObject().put("id", messages.size() + 1).put("fid", sns).put("to", data.getString("to"))
					.put("type", type).put("info", data.optString("info")).put("time", parseInt(form.get("time"))));
		return answer.put("data", "");
	}

	// The save counter of hashed save data ("|hash|{..."extInfo":{"cnt":n}}"); 0 without one
	private static int saveCount(String data) {
		try {
			JSONObject ext = new JSONObject(data.substring(data.indexOf('|', 1) + 1)).optJSONObject("extInfo");
			return ext == null ? 0 : parseInt(ext.optString("cnt"));
		} catch (Exception e) {
			return 0;
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// Remote data: every request is signed with HmacMD5 (the key a test set) over its values in the
	// order of their names; answers {"code":0,...} or an error code of SNSRemoteDataHelper
	private static synchronized JSONObject remote(String path, Map<String, String> form) throws Exception {
		if (!signed(form))
			return new JSONObject().put("code", 400);
		if (path.equals("/auth/create")) {
			String uuid = form.get("uuid");
			String password = form.get("password");
			String[] account = "1".equals(form.get("unique")) ? accounts.get(uuid) : null;
			if (account == null) {
				account = new String[] { String.valueOf(nextUserID++), password };
				accounts.put(uuid, account);
			} else if (account[1] != null && password == null) {
				return new JSONObject().put("code", 1003);
			} else if (account[1] != null && !account[1].equals(password)) {
				return new JSONObject().put("code", 1001);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, account[0]);
			return new JSONObject().put("code", 0).put("token", token).put("uid", account[0]);
		}
		String owner = tokens.get(form.get("token"));
		if (owner == null)
			return new JSONObject().put("code", 401);
		String key = form.get("key") == null ? "default" : form.get("key");
		if (path.equals("/data/update")) {
			String[] entry = remoteData.get(owner + "/" + key);
			int cas = entry == null ? 0 : Integer.parseInt(entry[0]);
			if (parseInt(form.get("cas")) != cas)
				return new JSONObject().put("code", 1002).put("cas", cas);
			remoteData.put(owner + "/" + key, new String[] { String.valueOf(cas + 1), form.get("data") });
			return new JSONObject().put("code", 0).put("cas", cas + 1);
		} else if (path.equals("/data/get")) {
			String target = owner;
			if (form.get("uid") != null) {
				target = form.get("uid");
			} else if (form.get("uuid") != null) {
				String[] account = accounts.get(form.get("uuid"));
				target = account == null ? null : account[0];
			}
			String[] entry = target == null ? null : remoteData.get(target + "/" + key);
			if (entry == null)
				return new JSONObject().put("code", 404);
			return new JSONObject().put("code", 0).put("cas", Integer.parseInt(entry[0])).put("data", entry[1]);
		}
		return new JSONObject().put("code", 404);
	}

	private static boolean signed(Map<String, String> form) throws Exception {
		if (remoteDataKey == null || form.get("sig") == null)
			return false;
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(remoteDataKey.getBytes(), "HmacMD5"));
		for (Map.Entry<String, String> e : new TreeMap<String, String>(form).entrySet()) {
			if (!e.getKey().equals("sig"))
				mac.update(e.getValue().getBytes());
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal())
			hex.append(String.format("%02x", b));
		return hex.toString().equals(form.get("sig"));
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			remoteServer.stop(0);
			server = null;
			remoteServer = null;
		}
	}

	public static synchronized void clear() {
		deviceUsers.clear();
		status.clear();
		saves.clear();
		fbData.clear();
		items.clear();
		notices.clear();
		paid.clear();
		statLogins.clear();
		crashReports.clear();
		noticeReports.clear();
		payments.clear();
		multiRequests.clear();
		messages.clear();
		pictures.clear();
		remoteDataKey = null;
		accounts.clear();
		tokens.clear();
		remoteData.clear();
	}

	// A value of every status answer (e.g. "loadSave" 1, "kForceUpdateVersionGoogle"), over the defaults
	public static synchronized void setStatus(String key, Object value) {
		status.put(key, value);
	}

	public static synchronized void putSave(String userID, int saveID, String data) {
		saves.put(userID, new String[] { String.valueOf(saveID), data });
	}

	// {saveID, data} of the user's stored save; null without one
	public static synchronized String[] save(String userID) {
		String[] save = saves.get(userID);
		return save == null ? null : save.clone();
	}

	public static synchronized String fbData(String fid) {
		return fbData.get(fid);
	}

	// An item file the items request hands out (e.g. "item_tasklist_new")
	public static synchronized void putItem(String name, String text) {
		items.put(name, text);
	}

	// A picture served at http://gameserver.example/pictures/<name>
	public static synchronized void putPicture(String name, byte[] bytes) {
		pictures.put(name, bytes);
	}

	public static synchronized void addNotice(JSONObject notice) {
		notices.add(notice);
	}

	public static synchronized void markPaid(String tid) {
		paid.add(tid);
	}

	// The HmacMD5 key the remote data requests are signed with; unset, every request is refused
	public static synchronized void setRemoteDataKey(String key) {
		remoteDataKey = key;
	}

	public static synchronized List<Map<String, String>> statLogins() {
		return new ArrayList<Map<String, String>>(statLogins);
	}

	public static synchronized List<Map<String, String>> crashReports() {
		return new ArrayList<Map<String, String>>(crashReports);
	}

	public static synchronized List<Map<String, String>> noticeReports() {
		return new ArrayList<Map<String, String>>(noticeReports);
	}

	public static synchronized List<Map<String, String>> payments() {
		return new ArrayList<Map<String, String>>(payments);
	}

	// The friend requests the social id posted, in order
	public static synchronized List<Map<String, String>> multiRequests(String snsID) {
		List<Map<String, String>> list = multiRequests.get(snsID);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}
}
