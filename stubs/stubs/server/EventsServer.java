// Stand-in for the ad SDK's events server (http://events.example): event apps, install checks, the coupon page and AliceAD crystal rewards.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsServer {
	private static HttpServer server;
	// p_name -> [cp_id, image url]
	private static final Map<String, String[]> packages = new HashMap<String, String[]>();
	// "kakao_id/p_name" of the installs already confirmed
	private static final Set<String> confirmed = new HashSet<String>();
	private static final List<Map<String, String>> rewards = new ArrayList<Map<String, String>>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = BannerServer.open("events.example", 80, false);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				Map<String, String> form = BannerServer.form(ex);
				String kakaoId = form.get("kakao_id");
				try {
					synchronized (EventsServer.class) {
						if (path.equals("/mobile/api/get_packagename.php")) {
							JSONArray list = new JSONArray();
							for (Map.Entry<String, String[]> p : packages.entrySet()) {
								if (p.getValue()[0].equals(form.get("cp_id")))
									list.put(new JSONObject().put("P_NAME", p.getKey()).put("P_IMG_URL", p.getValue()[1]));
							}
							json(ex, new JSONObject().put("STAT_CODE", "1").put("P_NAMES", list));
						} else if (path.equals("/mobile/api/check_inst.php")) {
							// An install of an event app is confirmed once for each user
							String pName = form.get("p_name");
							boolean first = packages.containsKey(pName) && confirmed.add(kakaoId + "/" + pName);
							json(ex, new JSONObject().put("STAT_CODE", first ? "1" : "0"));
						} else if (path.equals("/mobile/api/aliceshock_reward.php")) {
							rewards.add(form);
							json(ex, new JSONObject().put("STAT_CODE", "1"));
						} else if (path.equals("/mobile/html/fm_coupon.php")) {
							// No coupon is issued, so every code sent is invalid
							String text;
							if (form.get("coupon") == null)
								text = "<form method=\"post\"><input type=\"hidden\" name=\"kakao_id\" value=\"" + kakaoId
										+ "\"><input name=\"coupon\"><input type=\"submit\"></form>";
							else
								text = "INVALID";
							BannerServer.reply(ex, 200, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes("UTF-8"));
						} else {
							BannerServer.reply(ex, 404, "text/plain", new byte[0]);
						}
					}
				} catch (org.json.JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
	}

	private static void json(HttpExchange ex, JSONObject answer) throws IOException {
		BannerServer.reply(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static synchronized void clear() {
		packages.clear();
		confirmed.clear();
		rewards.clear();
	}

	// An event app of cpId whose banner image is imgUrl
	public static synchronized void addPackage(String cpId, String pName, String imgUrl) {
		packages.put(pName, new String[] { cpId, imgUrl });
	}

	// The crystal reward posts received, oldest first
	public static synchronized List<Map<String, String>> rewards() {
		return new ArrayList<Map<String, String>>(rewards);
	}
}
