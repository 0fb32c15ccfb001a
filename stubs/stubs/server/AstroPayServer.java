// Stand-in for the AstroPay card API (https www.astropaycard.com / sandbox.astropaycard.com): creates transactions and gives their payment page.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create.php takes the transaction as JSON; one that names its merchant, invoice, amount, currency
 * and signature is kept and answered {"status":"OK","url":page}, any other {"status":"ERROR"}.
 */
public class AstroPayServer {
	private static final String[] REQUIRED = { "login", "trans_key", "invoice", "amount", "currency", "signature" };
	private static HttpServer server;
	private static final List<JSONObject> transactions = new ArrayList<JSONObject>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		// both host names resolve to the same address
		server = BannerServer.open("www.astropaycard.com", 443, true);
		server.createContext("/api_curl/transaction/create.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				JSONObject answer = new JSONObject();
				try {
					JSONObject t = new JSONObject(PayServer.read(ex.getRequestBody()));
					String missing = null;
					for (String key : REQUIRED)
						if (t.optString(key).length() == 0)
							missing = key;
					if (missing != null) {
						answer.put("status", "ERROR").put("desc", "missing " + missing);
					} else {
						synchronized (AstroPayServer.class) {
							transactions.add(t);
						}
						answer.put("status", "OK").put("url", "https://" + ex.getRequestHeaders().getFirst("Host")
								+ "/payment/" + t.optString("invoice"));
					}
				} catch (JSONException e) {
					BannerServer.reply(ex, 400, "text/plain", e.toString().getBytes("UTF-8"));
					return;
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

	/** The transactions created so far, as they were posted. */
	public static synchronized List<JSONObject> transactions() {
		return new ArrayList<JSONObject>(transactions);
	}

	public static synchronized void reset() {
		transactions.clear();
	}
}
