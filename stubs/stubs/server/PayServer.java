// Stand-in for the pay SDK's pay server (payserver.example): products by country, orders, notifications, reports, Fortumo service info.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Orders stay open (status 0) until a test calls markPaid (status 2); a client's ERROR notification
 * fails an open order (status 1). Mironix SMS orders (channel type 1) get the security code the
 * SMS SDK's config is encrypted with.
 */
public class PayServer {
	private static final String HOST = "payserver.example";
	private static final int PORT = 80;
	private static final String MIRONIX_SECRET = "jm-sms-secret-01";
	/** The client's ErrorCode.CHECK_ORDER_DENIED. */
	private static final int CHECK_ORDER_DENIED = 5;

	private static HttpServer server;
	private static final Map<String, JSONObject> configs = new HashMap<String, JSONObject>();
	private static final Map<String, JSONObject> services = new HashMap<String, JSONObject>();
	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static final List<JSONObject> notifications = new ArrayList<JSONObject>();
	private static int orderCount;

	private static class Order {
		String id;
		String clientOrderId;
		String channelName;
		String categoryType;
		JSONObject item;
		int status;
		String paidAmount;
		String cardNumber;
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = BannerServer.open(HOST, PORT, false);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject reply = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
					if (reply == null)
						BannerServer.reply(exchange, 404, "application/json", new byte[0]);
					else
						BannerServer.reply(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					BannerServer.reply(exchange, 400, "application/json", e.toString().getBytes("UTF-8"));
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

	/** Forgets all data that tests set and all orders. */
	public static synchronized void reset() {
		configs.clear();
		services.clear();
		orders.clear();
		notifications.clear();
	}

	/** The product configuration of a country, in the form CategoryLoader documents. */
	public static synchronized void setConfig(String country, String config) throws JSONException {
		configs.put(country, new JSONObject(config));
	}

	public static synchronized void setServiceInfo(String country, String serviceCode, String serviceId, String secret)
			throws JSONException {
		services.put(country + "/" + serviceCode, new JSONObject().put("serviceId", serviceId).put("secret", secret));
	}

	/** Marks an order paid at its item's price. */
	public static synchronized void markPaid(String orderId) {
		markPaid(orderId, orders.get(orderId).item.optString("amount"));
	}

	/** Marks an order paid with the amount the payment brought (a card's value). */
	public static synchronized void markPaid(String orderId, String amount) {
		Order order = orders.get(orderId);
		order.status = 2;
		order.paidAmount = amount;
	}

	public static synchronized String lastOrderId() {
		String last = null;
		for (String id : orders.keySet())
			last = id;
		return last;
	}

	public static synchronized int orderStatus(String orderId) {
		return orders.get(orderId).status;
	}

	public static synchronized String cardNumber(String orderId) {
		return orders.get(orderId).cardNumber;
	}

	public static synchronized List<JSONObject> notifications() {
		return new ArrayList<JSONObject>(notifications);
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 0).put("data", data);
	}

	private static JSONObject refuse(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
		if (path.equals("/config")) {
			JSONObject config = configs.get(request.optString("country"));
			return config == null ? refuse(1, "No products for this country") : ok(config);
		} else if (path.equals("/order/add")) {
			return ok(addOrder(request));
		} else if (path.equals("/order/notify")) {
			Order order = orders.get(request.optString("orderId"));
			if (order == null)
				return refuse(2, "Unknown order");
			notifications.add(request);
			if (request.has("cardNumber"))
				order.cardNumber = request.optString("cardNumber");
			if (request.optString("status").equals("ERROR") && order.status == 0)
				order.status = 1;
			return ok(new JSONObject().put("orderStatus", order.status)
					.put("amount", order.status == 2 ? order.paidAmount : ""));
		} else if (path.equals("/order/report")) {
			JSONArray items = new JSONArray();
			JSONArray reported = request.optJSONArray("orders");
			for (int i = 0; reported != null && i < reported.length(); i++) {
				Order order = orders.get(reported.getJSONObject(i).optString("orderId"));
				if (order != null)
					items.put(reportItem(order));
			}
			return ok(new JSONObject().put("items", items));
		} else if (path.equals("/service/info")) {
			JSONObject service = services.get(request.optString("country") + "/" + request.optString("serviceCode"));
			return service == null ? refuse(3, "No service for this country") : ok(service);
		} else if (path.equals("/stat")) {
			return ok(new JSONObject());
		}
		return null;
	}

	private static JSONObject addOrder(JSONObject request) throws JSONException {
		String productId = request.optString("productId");
		for (JSONObject config : configs.values()) {
			JSONArray categories = config.optJSONArray("categories");
			for (int c = 0; categories != null && c < categories.length(); c++) {
				JSONObject category = categories.getJSONObject(c);
				JSONArray items = category.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONArray products = items.getJSONObject(i).optJSONArray("products");
					for (int p = 0; products != null && p < products.length(); p++) {
						JSONObject product = products.getJSONObject(p);
						if (product.optString("productId").equals(productId)) {
							Order order = new Order();
							order.id = "PV" + (++orderCount);
							order.clientOrderId = request.optString("clientOrderId");
							order.channelName = product.optString("channelName");
							order.categoryType = category.optString("categoryType");
							order.item = items.getJSONObject(i);
							orders.put(order.id, order);
							String securityCode = product.optString("channelType").equals("1") ? MIRONIX_SECRET
									: UUID.randomUUID().toString().replace("-", "");
							return new JSONObject().put("added", true).put("orderId", order.id)
									.put("securityCode", securityCode);
						}
					}
				}
			}
		}
		return new JSONObject().put("added", false).put("errorCode", CHECK_ORDER_DENIED);
	}

	/** An order as the report answers it; channelType carries the order's status. */
	private static JSONObject reportItem(Order order) throws JSONException {
		JSONObject item = order.item;
		return new JSONObject().put("prineviaOrderId", order.id).put("orderId", order.clientOrderId)
				.put("amount", order.status == 2 ? order.paidAmount : item.optString("amount"))
				.put("channelName", order.channelName).put("country", item.optString("country"))
				.put("currency", item.optString("currency")).put("productName", item.optString("productName"))
				.put("categoryType", order.categoryType).put("itemValue", item.optString("itemValue"))
				.put("channelType", order.status);
	}
}
