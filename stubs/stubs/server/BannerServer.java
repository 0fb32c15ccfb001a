// Stand-in for the ad SDK's banner server (https://banner.example): lists the banners a test adds.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerServer {
	private static HttpServer server;
	private static final List<JSONObject> banners = new ArrayList<JSONObject>();
	private static int listsAnswered;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = open("banner.example", 443, true);
		server.createContext("/mobile/api/get_images_banner.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String cpId = form(ex).get("cp_id");
				JSONArray list = new JSONArray();
				synchronized (banners) {
					for (JSONObject banner : banners) {
						if (banner.optString("cp_id").equals(cpId))
							list.put(banner);
					}
				}
				JSONObject answer = new JSONObject();
				try {
					answer.put("STAT_CODE", "1");
					answer.put("IMAGE_VIEW", list);
				} catch (Exception e) {
					throw new IOException(e);
				}
				reply(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
				synchronized (banners) {
					listsAnswered++;
				}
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

	public static void clear() {
		synchronized (banners) {
			banners.clear();
		}
	}

	// How many banner lists were answered
	public static int listsAnswered() {
		synchronized (banners) {
			return listsAnswered;
		}
	}

	// A banner of the app cpId; an empty target does nothing when its part of the banner is touched
	public static void addBanner(String cpId, String uniqueNo, String imageUrl, String target, String target2, String target3) {
		JSONObject banner = new JSONObject();
		try {
			banner.put("cp_id", cpId);
			banner.put("UNIQUE_NO", uniqueNo);
			banner.put("IMAGE_URL", imageUrl);
			banner.put("TARGET", target);
			banner.put("TARGET2", target2);
			banner.put("TARGET3", target3);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		synchronized (banners) {
			banners.add(banner);
		}
	}

	// Opens a server on the address its host name resolves to (src/test/hosts points it at loopback); an https one uses the keystore named by "stubs.keystore"
	static HttpServer open(String host, int port, boolean https) throws IOException {
		InetSocketAddress at = new InetSocketAddress(host, port);
		if (!https)
			return HttpServer.create(at, 0);
		HttpsServer s = HttpsServer.create(at, 0);
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = new FileInputStream(System.getProperty("stubs.keystore"));
			try {
				keyStore.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		return s;
	}

	// The query and url-encoded body fields of a request
	static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Map<String, String> fields = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String text : new String[] { query, body.toString("UTF-8") }) {
			if (text == null || text.length() == 0)
				continue;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
