// Stand-in for the SMS payment web service that com.mironix's WSUrl names: project config, texts, buyer info, payment status, SMS confirmation.
package stubs.server;

import com.mironix.android.rt.impl.config.WSUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on the host and port of the SDK's base URL. The config is answered when the test has
 * set a version whose datachecksum differs from the client's (else 304); the texts are always
 * current (304). The status of a purchase is PENDING unless the test has called markPaid for it.
 */
public class SmsPaymentServer {

	private static final Map<Long, String> PROJECT_CONFIGS = new HashMap<>();
	private static final Map<String, String> BILLING_TANS = new HashMap<>();
	private static final Set<String> PAID = new HashSet<>();
	private static HttpServer server;

	private SmsPaymentServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		URI config = URI.create(WSUrl.getProjectConfigUrl());
		server = BannerServer.open(config.getHost(), config.getPort() < 0 ? 80 : config.getPort(), false);
		server.createContext(config.getPath(), handler(SmsPaymentServer::newerVersion));
		server.createContext(URI.create(WSUrl.getTextKeyUrl()).getPath(), handler(pRequest -> null));
		server.createContext(URI.create(WSUrl.getSendBuyerInfoUrl()).getPath(), handler(SmsPaymentServer::purchaseId));
		server.createContext(URI.create(WSUrl.getPSMSStatusUrl()).getPath(), handler(SmsPaymentServer::status));
		server.createContext(URI.create(WSUrl.getConfirmSmsReceivedUrl()).getPath(), handler(SmsPaymentServer::confirmSms));
		server.start();
	}

	/** Stops the server and forgets all data. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		PROJECT_CONFIGS.clear();
		BILLING_TANS.clear();
		PAID.clear();
	}

	public static synchronized void markPaid(String pPurchaseId) {
		PAID.add(pPurchaseId);
	}

	/** The project config JSON the server hands out for the project. */
	public static synchronized void setProjectConfig(long pProjectId, String pJson) {
		PROJECT_CONFIGS.put(pProjectId, pJson);
	}

	/** The billing TAN the client confirmed for the purchase, or null. */
	public static synchronized String getBillingTan(String pPurchaseId) {
		return BILLING_TANS.get(pPurchaseId);
	}

	/** Answers the stored version when its datachecksum differs from the client's; null means 304. */
	private static String newerVersion(String pRequest) {
		String stored = PROJECT_CONFIGS.get(Long.valueOf(field(pRequest, "projectid")));
		return stored == null || field(stored, "datachecksum").equals(field(pRequest, "datachecksum")) ? null : stored;
	}

	/** The receipt of a posted request: its purchase id. */
	private static String purchaseId(String pRequest) {
		return "{\"inapppurchaseid\":\"" + field(pRequest, "inapppurchaseid") + "\"}";
	}

	private static String confirmSms(String pRequest) {
		BILLING_TANS.put(field(pRequest, "inapppurchaseid"), field(pRequest, "billingtan"));
		return purchaseId(pRequest);
	}

	private static String status(String pRequest) {
		String purchaseId = field(pRequest, "inapppurchaseid");
		return "{\"status\":\"" + (PAID.contains(purchaseId) ? "SUCCESS" : "PENDING") + "\",\"psmsbillingtan\":"
				+ BILLING_TANS.containsKey(purchaseId) + ",\"optincompleted\":false}";
	}

	/** A top-level string, number or boolean member of a flat JSON text; "" when absent. */
	private static String field(String pJson, String pName) {
		Matcher m = Pattern.compile("\"" + pName + "\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)").matcher(pJson);
		return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static HttpHandler handler(final UnaryOperator<String> pAnswer) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange pExchange) throws IOException {
				String body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String answer;
				synchronized (SmsPaymentServer.class) {
					answer = pAnswer.apply(body);
				}
				BannerServer.reply(pExchange, answer == null ? 304 : 200, "application/json; charset=utf-8",
						answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
