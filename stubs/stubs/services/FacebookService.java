// Stand-in for the Facebook sign-in service: accounts, friends, app requests and feed posts kept in memory; tests set them.
package stubs.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls that take an access token answer null / false / empty when the token is not a live one.
 */
public final class FacebookService {

	public static class User {
		public final String id, name, gender, locale;
		/** Whether the user plays the game (has the app). */
		public final boolean appUser;

		User(String id, String name, String gender, String locale, boolean appUser) {
			this.id = id;
			this.name = name;
			this.gender = gender;
			this.locale = locale;
			this.appUser = appUser;
		}
	}

	public static class AppRequest {
		public final String id, from, to, message, data;
		/** Seconds since 1970. */
		public final long time;

		AppRequest(String id, String from, String to, String message, String data, long time) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.message = message;
			this.data = data;
			this.time = time;
		}
	}

	public static class FeedPost {
		public final String from, message;

		FeedPost(String from, String message) {
			this.from = from;
			this.message = message;
		}
	}

	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private static final Map<String, AppRequest> requests = new LinkedHashMap<String, AppRequest>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	/** Every feed post, in order. */
	public static final List<FeedPost> feed = Collections.synchronizedList(new ArrayList<FeedPost>());
	private static String loginAccount = null;
	private static int nextId = 1;

	public static synchronized void addUser(String id, String name, String gender, String locale, boolean appUser) {
		users.put(id, new User(id, name, gender, locale, appUser));
	}

	public static synchronized void addFriends(String a, String b) {
		friendList(a).add(b);
		friendList(b).add(a);
	}

	public static synchronized void setPicture(String id, byte[] image) {
		pictures.put(id, image);
	}

	/** The account that the login screen signs in; null (the default) means the user cancels it. */
	public static synchronized void setLoginAccount(String id) {
		loginAccount = id;
	}

	/** Sends an app request as a friend would; returns its id. */
	public static synchronized String addRequest(String from, String to, String message, String data) {
		String id = String.valueOf(nextId++);
		requests.put(id, new AppRequest(id, from, to, message, data, System.currentTimeMillis() / 1000));
		return id;
	}

	public static synchronized void reset() {
		users.clear();
		friends.clear();
		pictures.clear();
		requests.clear();
		tokens.clear();
		feed.clear();
		loginAccount = null;
	}

	// ---- the client's calls

	/** The login screen: a new access token for the login account, or null when the user cancels. */
	public static synchronized String login() {
		if (loginAccount == null || !users.containsKey(loginAccount))
			return null;
		// Tokens made here stay live until logout or reset, unlike Facebook's access tokens, which
		// expire after a time.
		String token = "fbtoken-" + (nextId++);
		tokens.put(token, loginAccount);
		return token;
	}

	public static synchronized void logout(String token) {
		tokens.remove(token);
	}

	public static synchronized User me(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public static synchronized User getUser(String token, String id) {
		return me(token) == null ? null : users.get(id);
	}

	public static synchronized List<User> getFriends(String token) {
		List<User> list = new ArrayList<User>();
		User me = me(token);
		if (me != null) {
			for (String id : friendList(me.id)) {
				// Every friend is listed here, whether they play or not, unlike the Graph API,
				// which gives an app only the friends who also use that app.
				if (users.containsKey(id))
					list.add(users.get(id));
			}
		}
		return list;
	}

	public static synchronized byte[] getPicture(String id) {
		return pictures.get(id);
	}

	/** Sends one request to each receiver that is a friend; returns the ids of those sent. */
	public static synchronized List<String> sendRequests(String token, String[] to, String message, String data) {
		List<String> ids = new ArrayList<String>();
		User me = me(token);
		if (me != null) {
			for (String id : to) {
				if (friendList(me.id).contains(id))
					ids.add(addRequest(me.id, id, message, data));
			}
		}
		return ids;
	}

	/** The requests sent to the user, oldest first. */
	public static synchronized List<AppRequest> getRequests(String token) {
		List<AppRequest> list = new ArrayList<AppRequest>();
		User me = me(token);
		if (me != null) {
			for (AppRequest r : requests.values()) {
				if (r.to.equals(me.id))
					list.add(r);
			}
		}
		return list;
	}

	/** Only the sender or the receiver sees a request. */
	public static synchronized AppRequest getRequest(String token, String id) {
		User me = me(token);
		AppRequest r = requests.get(id);
		if (me == null || r == null || !(r.to.equals(me.id) || r.from.equals(me.id)))
			return null;
		return r;
	}

	public static synchronized boolean deleteRequest(String token, String id) {
		return getRequest(token, id) != null && requests.remove(id) != null;
	}

	public static synchronized boolean postFeed(String token, String message) {
		User me = me(token);
		if (me == null)
			return false;
		feed.add(new FeedPost(me.id, message));
		return true;
	}

	private static List<String> friendList(String id) {
		List<String> list = friends.get(id);
		if (list == null) {
			list = new ArrayList<String>();
			friends.put(id, list);
		}
		return list;
	}
}
