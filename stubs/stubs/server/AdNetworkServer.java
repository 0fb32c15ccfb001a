// Stand-in for the AliceAD ad network (http://www.adnetwork.example:9696): offerwall lists, clicks and rewards.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdNetworkServer {
	private static HttpServer api;
	// AppKey -> games on its offerwall, each {title, key, icon, info, points, link}
	private static final Map<String, List<String[]>> games = new HashMap<String, List<String[]>>();
	// "AppKey/UserKey" -> points not yet claimed
	private static final Map<String, Integer> points = new HashMap<String, Integer>();
	private static final List<Map<String, String>> clicks = new ArrayList<Map<String, String>>();

	public static synchronized void start() throws IOException {
		if (api != null)
			return;
		api = BannerServer.open("www.adnetwork.example", 9696, false);
		api.createContext("/Client/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				Map<String, String> form = BannerServer.form(ex);
				String appKey = form.get("AppKey");
				String user = appKey + "/" + (form.containsKey("UserKey") ? form.get("UserKey") : "");
				String answer;
				synchronized (AdNetworkServer.class) {
					List<String[]> list = games.containsKey(appKey) ? games.get(appKey) : new ArrayList<String[]>();
					if (path.equals("/Client/GetList.aspx")) {
						answer = list.isEmpty() ? "0" : "1";
						for (String[] g : list)
							answer += "|" + g[0] + "&" + g[1] + "&" + g[2] + "&" + g[3] + "&" + g[4];
					} else if (path.equals("/Client/Click.aspx")) {
						clicks.add(form);
						answer = "0|";
						for (String[] g : list) {
							if (g[1].equals(form.get("DestAppKey")))
								answer = "1|" + g[5];
						}
					} else if (path.equals("/Client/GetReward.aspx")) {
						// a user with no points gets the network's error text
						Integer p = points.get(user);
						answer = p == null ? "0" : "1|" + p;
						if ("1".equals(form.get("RewardClear")))
							points.remove(user);
					} else {
						BannerServer.reply(ex, 404, "text/plain", new byte[0]);
						return;
					}
				}
				BannerServer.reply(ex, 200, "text/plain; charset=utf-8", answer.getBytes("UTF-8"));
			}
		});
		api.start();
	}

	public static synchronized void stop() {
		if (api != null) {
			api.stop(0);
			api = null;
		}
	}

	public static synchronized void clear() {
		games.clear();
		points.clear();
		clicks.clear();
	}

	// A game on appKey's offerwall; installing it through the wall earns points, its Click answer is link
	public static synchronized void addGame(String appKey, String title, String gameKey, String icon, String info, int gamePoints, String link) {
		if (!games.containsKey(appKey))
			games.put(appKey, new ArrayList<String[]>());
		games.get(appKey).add(new String[] { title, gameKey, icon, info, String.valueOf(gamePoints), link });
	}

	// Points the user userKey (the device's ANDROID_ID, "" without one) has earned in appKey
	public static synchronized void addPoints(String appKey, String userKey, int earned) {
		String user = appKey + "/" + userKey;
		points.put(user, (points.containsKey(user) ? points.get(user) : 0) + earned);
	}

	// The Click.aspx requests (AppKey, UserKey, DestAppKey), oldest first
	public static synchronized List<Map<String, String>> clicks() {
		return new ArrayList<Map<String, String>>(clicks);
	}
}
