// Stand-in for the Omniata channel API (https://api.omniata.com/channel): answers a channel's content as a test sets it, to the app of that API key.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OmniataServer {
	private static HttpServer server;
	private static final Map<String, Object> channels = new HashMap<String, Object>();
	private static final List<String> users = new ArrayList<String>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = BannerServer.open("api.omniata.com", 443, true);
		server.createContext("/channel", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = BannerServer.form(ex);
				Object content;
				synchronized (OmniataServer.class) {
					users.add(form.get("uid"));
					content = channels.get(form.get("api_key") + "/" + form.get("channel_id"));
				}
				if (content == null) {
					BannerServer.reply(ex, 404, "text/plain", new byte[0]);
					return;
				}
				JSONObject answer = new JSONObject();
				try {
					answer.put("content", content);
				} catch (Exception e) {
					throw new IOException(e);
				}
				BannerServer.reply(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static synchronized void clear() {
		channels.clear();
		users.clear();
	}

	// The content the channel of the app apiKey holds: its entries as a JSONArray, or any other value
	public static synchronized void setChannel(String apiKey, int channelId, Object content) {
		channels.put(apiKey + "/" + channelId, content);
	}

	// The uid of each channel request, oldest first
	public static synchronized List<String> users() {
		return new ArrayList<String>(users);
	}
}
