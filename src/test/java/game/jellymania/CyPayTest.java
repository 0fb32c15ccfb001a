/*
 * Tests the purchase path from SNSGameHelper.buyIAPItem through the pay screen and each channel
 * page or activity to the coins credited in the game state and the sale reported to GameServer.
 * startPay loads CONFIG for country ID into PayServer and creates a real PrineViaService,
 * registered so the SDK's bind reaches it. Tests then call launch, enterStore to load products and
 * buy to build the pay activity from the intent the game starts; buy needs the products loaded
 * first. tap, openPage, pageCalls and finishChannel act as the user, the channel page or the host,
 * while settle moves the looper clock so timed polls fire.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSCYPayHelper;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;
import com.prinevia.paysdk.channel.mironix.PrineViaActivity;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineViaService;
import com.prinevia.paysdk.ui.AstroPayCardUI;
import com.prinevia.paysdk.ui.PrineViaMainActivity;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.LandscapePayDialog;
import com.prinevia.sdk.PayDialog;
import com.prinevia.sdk.ProductListDialog;
import com.prinevia.sdk.RecordManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import mp.PaymentActivity;
import mp.PaymentResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.GameLibrary;
import stubs.server.AstroPayServer;
import stubs.server.GameServer;
import stubs.server.PayServer;

/** Paying with the CY pay SDK from the running game (package type 8: billing platform 5). */
public class CyPayTest extends AppTest {
	/** The products of Indonesia (the country the game asks for): one 10-coin item and its channels. */
	private static final String CONFIG = "{'gameType':0,'dialogType':'0','categories':[{'categoryId':'c1','categoryType':'1',"
			+ "'categoryName':'Coins','items':[{'itemId':'I10','productName':'10Coins','amount':'1','currency':'USD',"
			+ "'itemValue':'10','country':'ID','serviceCode':'s10','products':["
			+ "{'productId':'p25','channelType':'25','channelId':'ch25','channelName':'WebPay'},"
			+ "{'productId':'p2','channelType':'2','channelName':'PaymentWall','channelKey':'pw-secret','other':{'key':'pw-key','ps':'cc'}},"
			+ "{'productId':'p6','channelType':'6','channelName':'GudangV','other':{'url':'https://api.payment.example/gv','merchantid':'m6'}},"
			+ "{'productId':'p22','channelType':'22','channelName':'AstroPay','channelKey':'ap-key','other':{'login':'ap-login',"
			+ "'trans_key':'ap-trans','return_url':'https://api.payment.example/ok','language':'en','type':'card'}},"
			+ "{'productId':'p11','channelType':'11','channelName':'CashU','channelKey':'cu-key','other':{'merchant_id':'cu1',"
			+ "'servicesName':'jm','language':'en','txt1':'a','txt2':'b','txt3':'c','txt4':'d','txt5':'e','url':'https://api.payment.example/cashu'}},"
			+ "{'productId':'p17','channelType':'17','channelName':'Fortumo'},"
			+ "{'productId':'p8','channelType':'8','channelName':'Card'}]}]}]}";

	/**
	 * Created in startPay and stopped in stopPay; keyed reflection and syncPendingOrders act on
	 * this instance.
	 */
	private PrineViaService service;
	private ActivityController<PrineViaMainActivity> pay;

	@Before
	public void startPay() throws Exception {
		// start comes before reset, and both run every time, because the server state is static
		// across tests.
		PayServer.start();
		PayServer.reset();
		PayServer.setConfig("ID", json(CONFIG));
		AstroPayServer.start();
		AstroPayServer.reset();
		GameServer.clear();
		// the host creates the pay service when the SDK binds it
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, PrineViaService.class);
		// The service is created by hand, and its binder is registered so that a bindService for
		// PrineViaService connects to this same instance.
		service = Robolectric.buildService(PrineViaService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrineViaService.class), service.onBind(bind));
	}

	@After
	public void stopPay() throws Exception {
		// stopPolling ends the service's timed work so it cannot run into the next test.
		service.stopPolling();
		// Some tests stop PayServer, so it is started again for whatever runs next.
		PayServer.start();
	}

	private static String json(String quoted) {
		// Swaps every single quote for a double quote, so CONFIG values cannot contain an
		// apostrophe.
		return quoted.replace('\'', '"');
	}

	/** Idles the main looper, moving its clock on, until the condition holds. */
	private static void settle(String what, BooleanSupplier cond) {
		waitFor(what, () -> {
			// Every waitFor round also moves the looper clock 500 ms ahead, so posted delays and
			// poll timers fire without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return cond.getAsBoolean();
		});
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static int coins() {
		String v = GameLibrary.getGameValue("resource.1");
		return v == null ? 0 : Integer.parseInt(v);
	}

	private static JSONObject products() {
		try {
			// itemListObj stays null until the store's product request has answered, which
			// enterStore waits on.
			return (JSONObject) field(SNSCYPayHelper.getHelper(), "itemListObj");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The game enters its store: the products come back from the pay server. */
	private void enterStore() {
		SNSGameHelper.getHelper().onAppstoreEnter();
		settle("the products", () -> products() != null);
	}

	/** The game buys 10 coins: returns the pay screen that opens. */
	private PrineViaMainActivity buy() throws Exception {
		SNSGameHelper.getHelper().buyIAPItem("gold1");
		// buyIAPItem starts the pay activity synchronously, so the intent is read without waiting.
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(PrineViaMainActivity.class.getName(), next.getComponent().getClassName());
		pay = Robolectric.buildActivity(PrineViaMainActivity.class, next).setup();
		return pay.get();
	}

	private PrineViaMainActivity launchAndBuy() throws Exception {
		launch();
		enterStore();
		return buy();
	}

	/**
	 * Depth-first search that also tests the root view; it returns the first match or null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static PayDialog dialog() {
		return (PayDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a channel of the pay dialog, as the user does. */
	private static void tap(String channel) {
		// Uses the first list in the dialog. Each row is built through the adapter, and its
		// ProductJson tag names the channel; performItemClick then runs the same path as a user
		// tap.
		AbsListView list = find(dialog().getWindow().getDecorView(), AbsListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((ProductJson) row.getTag()).getChannelName().equals(channel)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no channel " + channel);
	}

	private WebView page() {
		return find(pay.get().findViewById(android.R.id.content), WebView.class);
	}

	/** Taps a web-page channel and waits for its page: returns the server's order id. */
	private String openPage(String channel) {
		tap(channel);
		// All three are required: the server order id appears before the page exists, and the page
		// exists before its URL is loaded.
		settle("the channel page", () -> PayServer.lastOrderId() != null && page() != null
				&& shadowOf(page()).getLastLoadedUrl() != null);
		return PayServer.lastOrderId();
	}

	/** The page calls its JavaScript callback, as the channel's page does when the user is done. */
	private void pageCalls(String method) throws Exception {
		// "Android" is the name under which the page's bridge is registered; the callback is
		// invoked with no arguments.
		Object bridge = shadowOf(page()).getJavascriptInterface("Android");
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(bridge);
	}

	/** The user pays the order and the page calls back: 10 coins are credited and the sale reported. */
	private void paidOnPage(String order, String callback) throws Exception {
		int before = coins();
		// The order is marked paid before the callback, so the check that follows the callback
		// finds it paid.
		PayServer.markPaid(order);
		pageCalls(callback);
		// CONFIG's item is worth 10, so the credit is exactly 10 coins; the wait also needs the
		// sale report to reach GameServer.
		settle("the credit", () -> coins() == before + 10 && !GameServer.payments().isEmpty());
		assertEquals(order, GameServer.payments().get(0).get("tid"));
		assertTrue(pay.get().isFinishing());
	}

	/** The page calls back before the user has paid: the order is paid after the page's third poll and still credited. */
	private void paidAfterThirdPoll(String order) throws Exception {
		int before = coins();
		pageCalls("showToast");
		// Three INPROGRESS notifications mean three polls found the order unpaid; marking it paid
		// afterwards makes a later poll do the credit.
		settle("the third poll", () -> PayServer.notifications().stream().filter(n -> n.optString("status").equals("INPROGRESS")).count() == 3);
		PayServer.markPaid(order);
		settle("the credit", () -> coins() == before + 10 && !GameServer.payments().isEmpty());
		assertEquals(order, GameServer.payments().get(0).get("tid"));
		assertTrue(pay.get().isFinishing());
	}

	/**
	 * TreeMap keeps the names sorted, which the PaymentWall signature check relies on. For a
	 * repeated name, Uri.getQueryParameter gives the first value.
	 */
	private static Map<String, String> query(String url) {
		Map<String, String> params = new TreeMap<String, String>();
		Uri uri = Uri.parse(url);
		for (String name : uri.getQueryParameterNames())
			params.put(name, uri.getQueryParameter(name));
		return params;
	}

	private static List<String> payErrors() {
		return ShadowLog.getLogsForTag("SNSCYPayHelper").stream().map(l -> l.msg).filter(m -> m.startsWith("payError"))
				.collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void sceneLoadBindsServiceAndStoreLoadsProductsOfCountry() throws Exception {
		// Launch alone binds the service; no store entry is needed for payCallback to be set.
		launch();
		// the service got the SDK's pay callback through the bind
		assertNotNull(field(service, "payCallback"));
		// An empty pay server has no config, so the store entry ends in the error toast checked
		// below.
		PayServer.reset();
		SNSGameHelper.getHelper().onAppstoreEnter();
		settle("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("RequestConfigCallback fail:Payment server error", ShadowToast.getTextOfLatestToast());
		// A second country with a different item id shows that only the ID products are loaded:
		// I10, not M10.
		PayServer.setConfig("MY", json(CONFIG.replace("'I10'", "'M10'")));
		PayServer.setConfig("ID", json(CONFIG));
		enterStore();
		JSONObject product = products().getJSONObject("10Coins");
		assertEquals("I10", product.getString("productId"));
		// productCount comes from itemValue "10" in CONFIG.
		assertEquals(10, product.getInt("productCount"));
	}

	@Test
	public void paidOrderIsCreditedAndReported() throws Exception {
		// The currency is swapped to IDR to show that the page URL takes the item's currency.
		PayServer.setConfig("ID", json(CONFIG.replace("'USD'", "'IDR'")));
		launchAndBuy();
		// dialogType "0" gives the product list dialog.
		assertTrue(dialog() instanceof ProductListDialog);
		String order = openPage("WebPay");
		Map<String, String> params = query(shadowOf(page()).getLastLoadedUrl());
		assertEquals("ch25", params.get("channelId"));
		assertEquals(order, params.get("orderId"));
		assertEquals("IDR", params.get("currency"));
		assertEquals("ID", params.get("countryCode"));
		paidOnPage(order, "showToast");
		Map<String, String> sale = GameServer.payments().get(0);
		assertEquals("gold1", sale.get("itemID"));
		// The reported price is the item's amount "1".
		assertEquals("1", sale.get("price"));
		assertTrue(payErrors().isEmpty());
	}

	@Test
	public void unpaidOrderCreditsNothing() throws Exception {
		launchAndBuy();
		int before = coins();
		String order = openPage("WebPay");
		pageCalls("showToast");
		// the page's polls time out: the order fails and the channels are offered again
		settle("the channels again", () -> dialog().isShowing());
		assertEquals(1, PayServer.orderStatus(order));
		assertNull(page());
		// Cancelling the dialog ends the pay screen without any error reported to the game.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.get().isFinishing());
		assertTrue(payErrors().isEmpty()); // USER_CANCELED is no error to the game
		assertEquals(before, coins());
		assertTrue(GameServer.payments().isEmpty());
	}

	@Test
	public void landscapeGameGetsLandscapeDialog() throws Exception {
		PayServer.setConfig("ID", json(CONFIG.replace("'dialogType':'0'", "'dialogType':'1'")));
		// Both a landscape device and dialogType "1" are set before launch for the landscape
		// dialog to be chosen.
		RuntimeEnvironment.setQualifiers("+land");
		launchAndBuy();
		assertTrue(dialog() instanceof LandscapePayDialog);
		assertTrue(dialog().isShowing());
	}

	@Test
	public void paymentWallPageIsSignedAndPolledFromItsCallback() throws Exception {
		launchAndBuy();
		String order = openPage("PaymentWall");
		String url = shadowOf(page()).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.paymentwall.com/api/subscription?"));
		Map<String, String> params = query(url);
		assertEquals(order, params.get("ag_external_id"));
		assertEquals("pw-key", params.get("key"));
		// The sign is the md5 of every other parameter written as name=value, in sorted name order
		// with no separators, followed by the channelKey; for example,
		// "ag_external_id=<order>...key=pw-key..." + "pw-secret".
		String sign = params.remove("sign");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			signed.append(e.getKey()).append('=').append(e.getValue());
		assertEquals(Utils.md5(signed + "pw-secret"), sign);
		paidOnPage(order, "paymentwallCallback");
	}

	@Test
	public void paymentWallWithoutPaymentSystemTakesItsEnvironment() throws Exception {
		// The ps entry is replaced by environment sandbox; the page then uses widget m2_1 and sets
		// test_mode to 1.
		PayServer.setConfig("ID", json(CONFIG.replace("'ps':'cc'", "'environment':'sandbox'")));
		launchAndBuy();
		openPage("PaymentWall");
		Map<String, String> params = query(shadowOf(page()).getLastLoadedUrl());
		assertEquals("m2_1", params.get("widget"));
		assertEquals("1", params.get("test_mode"));
	}

	@Test
	public void gudangVPageCarriesTheOrder() throws Exception {
		launchAndBuy();
		String order = openPage("GudangV");
		String url = shadowOf(page()).getLastLoadedUrl();
		// The page opens on the channel's configured url, with the merchant id and the order id as
		// custom.
		assertTrue(url, url.startsWith("https://api.payment.example/gv?"));
		assertEquals("m6", query(url).get("merchantid"));
		assertEquals(order, query(url).get("custom"));
		paidAfterThirdPoll(order);
	}

	@Test
	public void astroPayCreatesTransactionThenShowsItsPage() throws Exception {
		launchAndBuy();
		String order = openPage("AstroPay");
		JSONObject sent = AstroPayServer.transactions().get(0);
		assertEquals(order, sent.getString("invoice"));
		// The transaction signature is the HMAC-SHA256, keyed with channelKey, of order + "C1P" +
		// order + "A".
		assertEquals(AstroPayCardUI.hmacSha256("ap-key", order + "C1P" + order + "A"), sent.getString("signature"));
		assertEquals("https://www.astropaycard.com/payment/" + order, shadowOf(page()).getLastLoadedUrl());
		paidAfterThirdPoll(order);
	}

	@Test
	public void channelsThatCannotStartOfferTheChannelsAgain() throws Exception {
		// AstroPay loses its login, and two channels are added before Card: type 5 named Other and
		// type 1 named SMS.
		PayServer.setConfig("ID", json(CONFIG.replace("'login':'ap-login',", "").replace("{'productId':'p8'",
				"{'productId':'p5','channelType':'5','channelName':'Other'},{'productId':'p1','channelType':'1','channelName':'SMS'},{'productId':'p8'")));
		launchAndBuy();
		// a channel type the SDK has no screen for
		tap("Other");
		settle("the channels again", () -> dialog().isShowing());
		assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
		// the card API refuses the transaction, then is out of reach: each order fails
		for (int i = 0; i < 2; i++) {
			String last = PayServer.lastOrderId();
			tap("AstroPay");
			settle("the failed order", () -> !Objects.equals(PayServer.lastOrderId(), last) && PayServer.orderStatus(PayServer.lastOrderId()) == 1);
			assertTrue(dialog().isShowing());
			AstroPayServer.stop();
		}
		// Neither attempt left a recorded transaction on the card API.
		assertTrue(AstroPayServer.transactions().isEmpty());
		// the SMS screen cannot create its purchase without the user
		tap("SMS");
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		settle("the SMS screen", () -> (started[0] = shadowOf(pay.get()).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(PrineViaActivity.class.getName()));
		// Without the "u" extra the SMS activity cannot create its purchase and finishes with
		// result 201.
		started[0].intent.removeExtra("u");
		PrineViaActivity sms = Robolectric.buildActivity(PrineViaActivity.class, started[0].intent).create().get();
		finishChannel(started[0], sms);
		assertEquals(201, shadowOf(sms).getResultCode());
		assertTrue(dialog().isShowing());
		// A 201 result brings back the channel dialog and keeps the pay screen open.
		assertFalse(pay.get().isFinishing());
	}

	/** Keeps the form a page posts, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class FormWebView extends ShadowWebView {
		/**
		 * Set by postUrl; both stay null until the page posts.
		 */
		String postedUrl;
		String postedForm;

		@Implementation
		protected void postUrl(String url, byte[] form) {
			postedUrl = url;
			// The form bytes are decoded with the platform default charset.
			postedForm = new String(form);
		}
	}

	@Test
	@Config(shadows = FormWebView.class)
	public void cashUPostsItsSignedForm() throws Exception {
		launchAndBuy();
		tap("CashU");
		settle("the CashU page", () -> page() != null && ((FormWebView) Shadow.extract(page())).postedUrl != null);
		String order = PayServer.lastOrderId();
		FormWebView web = Shadow.extract(page());
		assertEquals("https://api.payment.example/cashu", web.postedUrl);
		// A leading "?" lets Uri parse the posted form body as a query.
		Map<String, String> form = query("?" + web.postedForm);
		// The token is the md5 of merchant_id, amount, lowercase currency and channelKey, joined
		// by colons.
		assertEquals(Utils.md5("cu1:1:usd:cu-key"), form.get("token"));
		assertEquals(order, form.get("session_id"));
		paidOnPage(order, "showToast");
	}

	/** Hands the channel activity's result to the pay screen, as the host does when it finishes. */
	private void finishChannel(ShadowActivity.IntentForResult started, android.app.Activity channel) {
		// The result is handed over only after the channel activity has finished, as the host
		// does; receiveResult then delivers it to the pay screen.
		settle("the channel's end", channel::isFinishing);
		shadowOf(pay.get()).receiveResult(started.intent, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowActivity.IntentForResult openFortumo(int sdkStatus) {
		// The status must be set before the tap, since the Fortumo screen reads it when it starts.
		PaymentActivity.setNextStatus(sdkStatus);
		tap("Fortumo");
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		settle("the Fortumo screen", () -> (started[0] = shadowOf(pay.get()).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(FortumoActivity.class.getName()));
		return started[0];
	}

	@Test
	public void fortumoPendingPaymentIsPolledUntilPaid() throws Exception {
		// The Fortumo service id and secret are registered for the item's serviceCode s10.
		PayServer.setServiceInfo("ID", "s10", "svc-17", "fortumo-secret");
		launchAndBuy();
		ShadowActivity.IntentForResult started = openFortumo(PaymentResponse.PENDING);
		String order = PayServer.lastOrderId();
		FortumoActivity fortumo = Robolectric.buildActivity(FortumoActivity.class, started.intent).setup().get();
		settle("the first poll", () -> !PayServer.notifications().isEmpty());
		// The request carries the registered service id, and the order id as its product name.
		assertEquals("svc-17", PaymentActivity.getLastRequest().getServiceId());
		assertEquals(order, PaymentActivity.getLastRequest().getProductName());
		int before = coins();
		PayServer.markPaid(order);
		finishChannel(started, fortumo);
		// Result 200 reports a paid order to the pay screen, which then credits the coins.
		assertEquals(200, shadowOf(fortumo).getResultCode());
		settle("the credit", () -> coins() == before + 10);
		assertTrue(pay.get().isFinishing());
	}

	@Test
	public void cardIsPaidInTheDialogAndCreditedByItsAmount() throws Exception {
		launchAndBuy();
		int before = coins();
		tap("Card");
		settle("the card form", () -> find(dialog().getWindow().getDecorView(), EditText.class) != null);
		ViewGroup form = (ViewGroup) find(dialog().getWindow().getDecorView(), EditText.class).getParent();
		((EditText) form.getChildAt(0)).setText("4000123412341234");
		((EditText) form.getChildAt(1)).setText("1234");
		String order = PayServer.lastOrderId();
		// The card order is marked paid with an amount of 50000, rather than the item's value.
		PayServer.markPaid(order, "50000");
		((Button) form.getChildAt(2)).performClick();
		// a 50000 card gives 50 coins (one per 1000), reported at the card's amount
		settle("the credit", () -> coins() == before + 50 && !GameServer.payments().isEmpty());
		// The sale is reported at the card's amount, not at the item's price.
		assertEquals("50000", GameServer.payments().get(0).get("price"));
		assertEquals("4000123412341234", PayServer.cardNumber(order));
		assertTrue(pay.get().isFinishing());
	}

	@Test
	public void noNetworkAndChannelErrorOfferTheChannelsAgain() throws Exception {
		PayServer.setServiceInfo("ID", "s10", "svc-17", "fortumo-secret");
		launchAndBuy();
		ConnectivityManager cm = (ConnectivityManager) pay.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the tap shows a toast and creates no order on PayServer.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap("WebPay");
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertNull(PayServer.lastOrderId());
		// The network is restored before the next part of the test.
		shadowOf(cm).setActiveNetworkInfo(network);

		// the user cancels Fortumo's payment: the channels are offered again
		ShadowActivity.IntentForResult started = openFortumo(PaymentResponse.CANCELED);
		FortumoActivity fortumo = Robolectric.buildActivity(FortumoActivity.class, started.intent).setup().get();
		finishChannel(started, fortumo);
		assertEquals(201, shadowOf(fortumo).getResultCode());
		assertTrue(dialog().isShowing());
		assertFalse(pay.get().isFinishing());

		// choosing Fortumo again gets an order of its own, not the cancelled one
		String fortumoOrder = PayServer.lastOrderId();
		openFortumo(PaymentResponse.PENDING);
		// A new order id after the cancelled one shows that orders are not reused.
		assertNotEquals(fortumoOrder, PayServer.lastOrderId());
	}

	@Test
	public void refusedAndFailedOrdersEndThePayment() throws Exception {
		launchAndBuy();
		// the pay server no longer sells the product
		PayServer.setConfig("ID", json(CONFIG.replace("'p25'", "'gone'")));
		tap("WebPay");
		settle("the refusal", () -> pay.get().isFinishing());
		assertEquals(List.of("payError ---> CHECK_ORDER_DENIED"), payErrors());

		Thread.sleep(1000); // the game takes one purchase a second
		buy();
		// With the pay server down, the second purchase ends with CONNECTION_ERROR, the second
		// payError logged.
		PayServer.stop();
		tap("WebPay");
		settle("the failure", () -> pay.get().isFinishing());
		assertEquals("payError ---> CONNECTION_ERROR", payErrors().get(1));
	}

	@Test
	public void keptOrderIsCreditedWhenTheServiceReportsIt() throws Exception {
		launchAndBuy();
		String order = openPage("WebPay");
		int before = coins();
		// the pay server is out of reach: the page's polls and its final notify fail
		PayServer.stop();
		pay.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		settle("the kept order", () -> RecordManager.getInstance(pay.get()).getOrderReports().containsKey(order));
		assertEquals(0, PayServer.orderStatus(order));

		// later the payment arrives and the server is back; the service's next report settles it
		PayServer.start();
		PayServer.markPaid(order);
		// syncPendingOrders is private and is called by reflection, as the service's next report
		// would call it; flush then sends what it records.
		Method poll = PrineViaService.class.getDeclaredMethod("syncPendingOrders");
		poll.setAccessible(true);
		poll.invoke(service);
		RecordManager.getInstance(service).flush();
		settle("the credit", () -> coins() == before + 10);
		// Crediting the order removes its kept report.
		assertTrue(RecordManager.getInstance(service).getOrderReports().isEmpty());
		settle("the kept notify", () -> PayServer.notifications().stream().anyMatch(n -> n.optString("status").equals("ERROR")));
	}
}
