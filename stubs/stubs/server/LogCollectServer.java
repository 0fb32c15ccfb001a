// Stand-in for the ad SDK's log collector (https://collect.example): keeps every log record posted to it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogCollectServer {
	private static HttpServer server;
	private static final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = BannerServer.open("collect.example", 443, true);
		server.createContext("/mobile/api/collect_log.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> form = BannerServer.form(ex);
				synchronized (LogCollectServer.class) {
					posts.add(form);
				}
				BannerServer.reply(ex, 200, "application/json", "{\"STAT_CODE\":\"1\"}".getBytes("UTF-8"));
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
		posts.clear();
	}

	// The posted records (field -> value), oldest first
	public static synchronized List<Map<String, String>> posts() {
		return new ArrayList<Map<String, String>>(posts);
	}
}
