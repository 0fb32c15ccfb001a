/*
 * Runs an SMS purchase from the game's store through the pay SDK and the SMS SDK inside
 * Robolectric. payScreen opens the pay screen for gold1, pickSms and smsScreen choose the SMS row
 * and open the SMS pay screen, and smsScreenEnds hands that screen's result back as the host
 * would. The @Before method wipes the SDKs' static state, restarts the PayServer and
 * SmsPaymentServer stubs, grants permissions, sets a SIM, and binds both services by registering
 * their binders with the shadow application. Outgoing SMS are read from ShadowSmsManager and
 * incoming ones are injected as PDU broadcasts. settle moves the main looper's clock so the SDKs'
 * timers, timeouts and polls run.
 */
package game.jellymania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSCYPayHelper;
import com.mironix.android.api.IMironixPurchase;
import com.mironix.android.api.MironixActivity;
import com.mironix.android.api.MironixService;
import com.mironix.android.api.PaymentMode;
import com.mironix.android.api.impl.LogLevel;
import com.mironix.android.api.impl.PurchaseParamByButtonId;
import com.mironix.android.rt.impl.broadcast.SmsReceiver;
import com.mironix.android.rt.impl.localisation.MessageResourceManager;
import com.mironix.android.rt.impl.logic.FlowLogic;
import com.mironix.android.rt.impl.util.CryptoTool;
import com.mironix.android.rt.impl.util.IdGenerator;
import com.mironix.android.rt.impl.ws.ConfirmSmsReceivedController;
import com.mironix.android.rt.impl.ws.GetStatusController;
import com.mironix.android.rt.impl.ws.MessageResourceController;
import com.mironix.android.rt.impl.ws.ProjectConfigController;
import com.mironix.android.rt.impl.ws.SubmitBuyerInfoController;
import com.prinevia.paysdk.channel.mironix.PrineViaActivity;
import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.pay.PrineVia;
import com.prinevia.paysdk.pay.PrineViaService;
import com.prinevia.paysdk.ui.PrineViaMainActivity;
import com.prinevia.sdk.RecordManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.GameLibrary;
import stubs.server.GameServer;
import stubs.server.PayServer;
import stubs.server.SmsPaymentServer;

/** Paying by SMS (the pay SDK's channel 1, the com.mironix SDK) from the running game. */
public class SmsPayTest extends AppTest {
	/** The pay server's products: 10 coins sold by SMS in Germany. */
	private static final String CONFIG = ("{'gameType':0,'dialogType':'0','categories':[{'categoryId':'c1','categoryType':'1',"
			+ "'categoryName':'Coins','items':[{'itemId':'I10','productName':'10Coins','amount':'0.99','currency':'EUR',"
			+ "'itemValue':'10','country':'DE','serviceCode':'s10','products':["
			+ "{'productId':'p1','channelType':'1','channelName':'SMS','buttonId':'jm-sms-1'}]}]}]}").replace('\'', '"');
	/** The SDK's own state that lives in statics; a new program start must not see a former one's. */
	private static final Class<?>[] SDK_STATICS = { MironixActivity.class, MessageResourceManager.class,
			ProjectConfigController.class, MessageResourceController.class, GetStatusController.class,
			SubmitBuyerInfoController.class, ConfirmSmsReceivedController.class, IdGenerator.class, FlowLogic.class,
			SmsReceiver.class };
	/** The merchant secret the pay server hands out with SMS orders; the shipped config is encrypted for it. */
	private static final String SECRET = "jm-sms-secret-01";

	private PrineViaService payService;
	private MironixService<?> smsService;
	private ActivityController<PrineViaMainActivity> pay;
	/**
	 * The start request for the current SMS pay screen. Later screens are built from its intent,
	 * and results are delivered against it.
	 */
	private ShadowActivity.IntentForResult started;
	/**
	 * The current SMS pay screen; smsScreenEnds waits for it to finish and then destroys it.
	 */
	private ActivityController<PrineViaActivity> sms;

	@Before
	public void startSmsPay() throws Exception {
		// Resets every non-final static of the listed classes to a default: false for boolean, 0
		// for int, 0L for long, and null for every other type. Final statics are left alone.
		for (Class<?> c : SDK_STATICS)
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					Class<?> t = f.getType();
					f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
				}
		// Clears the SMS receiver and the last sent SMS, so smsSent and assertSame only see this
		// test's messages.
		SmsReceiver.clear();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		PayServer.start();
		PayServer.reset();
		PayServer.setConfig("ID", CONFIG);
		// Stopped before being started, so each test begins with a fresh SMS payment server.
		SmsPaymentServer.stop();
		SmsPaymentServer.start();
		GameServer.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// A ready SIM with the default operator. Tests that need another country, or no SIM, call
		// sim again before opening the SMS screen.
		sim(TelephonyManager.SIM_STATE_READY, "26201");
		// A fixed ANDROID_ID, so every run reads the same device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1b5d7e8f60");
		Intent bind = new Intent(app, PrineViaService.class);
		payService = Robolectric.buildService(PrineViaService.class, bind).create().get();
		// bindService for this component now returns the binder of the service created here; the
		// SMS service is registered the same way below.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrineViaService.class), payService.onBind(bind));
		bind = new Intent(app, MironixService.class);
		smsService = Robolectric.buildService(MironixService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MironixService.class), smsService.onBind(bind));
	}

	@After
	public void stopSmsPay() {
		payService.stopPolling();
	}

	/**
	 * Sets the SIM state and operator code that the SDK reads from TelephonyManager.
	 */
	private static void sim(int state, String operator) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(state);
		shadowOf(tm).setSimOperator(operator);
	}

	/** Idles the main looper, moving its clock on, until the condition holds. */
	private static void settle(String what, BooleanSupplier cond) {
		// Each poll first moves the looper clock on by 500 ms and runs whatever became due, so
		// delayed posts and timers fire while waitFor keeps checking.
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return cond.getAsBoolean();
		});
	}

	/**
	 * Depth-first search that tests the view itself before its children, in child order, and
	 * returns the first match or null.
	 */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view))
			return view;
		// The instanceof check in the loop condition makes a leaf view skip the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Searches only the decor view of the most recently shown dialog.
	 */
	private static View inDialog(Predicate<View> match) {
		return find(dialog().getWindow().getDecorView(), match);
	}

	private static Predicate<View> showing(String text) {
		// isShown is false for views hidden by their own or a parent's visibility, so text on tabs
		// that are not showing does not match.
		return v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
	}

	/** The view of the latest dialog that shows the text, or fails. */
	private static TextView shown(String text) {
		TextView view = (TextView) inDialog(showing(text));
		assertNotNull("no " + text + " in the dialog", view);
		return view;
	}

	private static void click(View view) {
		// Idles after the click so the work it posts to the main looper has run before the next
		// check.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest dialog shows the title. */
	private static void awaitDialog(String title) {
		// A dialog's content changes while it stays open, so each poll checks for the title, not
		// just for a showing dialog.
		settle(title, () -> dialog() != null && dialog().isShowing() && inDialog(showing(title)) != null);
	}

	/** The game buys 10 coins in its store: returns the pay screen that opens. */
	private PrineViaMainActivity payScreen() {
		launch();
		SNSGameHelper.getHelper().onAppstoreEnter();
		// The buy must wait until onAppstoreEnter has loaded the products into the pay helper's
		// private itemListObj, which is read through reflection.
		settle("the products", () -> {
			try {
				Field f = SNSCYPayHelper.class.getDeclaredField("itemListObj");
				f.setAccessible(true);
				return f.get(SNSCYPayHelper.getHelper()) != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// Buying gold1 starts the pay screen, which is built from that start intent.
		SNSGameHelper.getHelper().buyIAPItem("gold1");
		pay = Robolectric.buildActivity(PrineViaMainActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup();
		return pay.get();
	}

	/** The user picks the SMS row of the pay dialog: returns the SMS pay screen that opens, not yet created. */
	private ActivityController<PrineViaActivity> pickSms() {
		// The pay dialog's list has one row per channel; row 0 must be the SMS product from
		// CONFIG.
		AbsListView list = (AbsListView) inDialog(v -> v instanceof AbsListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("SMS", ((ProductJson) row.getTag()).getChannelName());
		list.performItemClick(row, 0, 0);
		// Reset so the wait below can only find the start caused by this pick.
		started = null;
		// Robolectric lists the activities started for no result here too
		settle("the SMS pay screen", () -> {
			// Drains every recorded start and keeps the last one for the SMS screen class,
			// ignoring starts of other activities.
			for (ShadowActivity.IntentForResult next; (next = shadowOf(pay.get()).getNextStartedActivityForResult()) != null;)
				if (next.intent.getComponent().getClassName().equals(PrineViaActivity.class.getName()))
					started = next;
			return started != null;
		});
		// Built but not created, so the caller decides when each lifecycle step runs.
		return Robolectric.buildActivity(PrineViaActivity.class, started.intent);
	}

	/** The user picks the SMS row of the pay dialog: returns the SMS pay screen that opens. */
	private PrineViaActivity smsScreen() {
		sms = pickSms().setup();
		LogLevel.setLevel(Log.DEBUG); // the SDK's debug log names its result codes
		return sms.get();
	}

	/** The SMS pay screens' bindings to the SMS service that are still held. */
	private static long smsBindings() {
		// Counts held connections whose class name starts with MironixActivity's name, which
		// covers its nested classes. Unbinding removes a connection from this list.
		return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
				.filter(c -> c.getClass().getName().startsWith(MironixActivity.class.getName())).count();
	}

	/** Hands the SMS pay screen's result to the pay screen, as the host does when it finishes: returns its error. */
	private PrineVia.ErrorCode smsScreenEnds(int resultCode) {
		// Waits for the screen to finish itself and checks its result code. The screen is then
		// destroyed so its binding is released, and the result is delivered to the pay screen
		// against the original start request.
		PrineViaActivity screen = sms.get();
		settle("the SMS pay screen's end", screen::isFinishing);
		assertEquals(resultCode, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		sms.pause().stop().destroy();
		shadowOf(pay.get()).receiveResult(started.intent, resultCode, result);
		shadowOf(Looper.getMainLooper()).idle();
		// The pay SDK's error code travels in the result intent's ec extra. The tests end
		// successful payments with 200 and all other outcomes with 201.
		return (PrineVia.ErrorCode) result.getSerializableExtra("ec");
	}

	/** Android reports the last SMS sent, or not: returns it. */
	private static ShadowSmsManager.TextSmsParams smsSent(int result) throws Exception {
		// The shadow keeps only the last SMS. Firing its sent intent with a result code reports
		// whether sending succeeded, and idling lets the SDK's receiver handle that report.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		sent.getSentIntent().send(result);
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}

	/** An SMS arrives as the radio hands it on: one 3GPP SMS-DELIVER PDU with a UCS-2 body. */
	private static void smsArrives(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		// Address digits are written in swapped pairs, and an odd count is padded with F. For
		// 60999 the digits become 60999F, written as the bytes 0x06, 0x99 and 0xF9.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x10, 0, 0, 0, 0 }); // 2025-01-01 00:00:00
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The length byte counts UTF-16 bytes, two per character: Paid ID:2222 has 12 characters
		// and gives 24.
		pdu.write(text.length);
		pdu.writeBytes(text);
		// Broadcast as SMS_RECEIVED with the pdus and format extras, as the radio layer delivers
		// it, then idled so the receiver runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(long errorCode) {
		// The SMS service logs its outcomes under this tag. The trailing comma stops a code from
		// matching a longer code that begins with it.
		return ShadowLog.getLogsForTag("Mironix/MironixService").stream().anyMatch(l -> l.msg.contains("errorCode=" + errorCode + ","));
	}

	private static int coins() {
		// No coin value yet counts as 0 coins.
		String v = GameLibrary.getGameValue("resource.1");
		return v == null ? 0 : Integer.parseInt(v);
	}

	@Test
	public void paidSmsPurchaseIsCredited() throws Exception {
		// in Great Britain the user accepts the terms and confirms twice
		PayServer.setConfig("ID", CONFIG.replace("\"DE\"", "\"GB\""));
		sim(TelephonyManager.SIM_STATE_READY, "23410");
		payScreen();
		smsScreen();
		awaitDialog("Pay by mobile phone");
		shown("10Coins");
		shown("1.50 £");
		TextView buy = shown("Buy now");
		// Buy now stays disabled until the terms checkbox is ticked.
		assertFalse(buy.isEnabled());
		click(inDialog(v -> v instanceof CheckBox));
		click(buy);
		awaitDialog("Do you really want to buy 10Coins for 1.50 £?");
		// No SMS is sent before the second confirmation.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		click(shown("Yes, buy"));
		ShadowSmsManager.TextSmsParams order = smsSent(Activity.RESULT_OK);
		assertEquals("60999", order.getDestinationAddress());
		assertTrue(order.getText().startsWith("JMPAY "));
		// The order SMS carries the purchase id after the keyword. The SMS payment server is then
		// told that this purchase was paid.
		String purchaseId = order.getText().substring("JMPAY ".length());
		SmsPaymentServer.markPaid(purchaseId);

		// SMS from another sender, or without the purchase, confirm nothing
		smsArrives("60998", "Paid " + purchaseId + " ID:1111");
		smsArrives("60999", "Paid ID:2222");
		// Moving the clock a second shows the screen still waiting after the two SMS that do not
		// match.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shown("Processing payment");
		// Only an SMS from the order's number that names the purchase confirms it. Its trailing
		// text becomes the billing TAN stored at the SMS payment server.
		smsArrives("60999", "Paid " + purchaseId + " ID:4711");
		awaitDialog("Payment successful");
		assertEquals("ID:4711", SmsPaymentServer.getBillingTan(purchaseId));
		int before = coins();
		String orderId = PayServer.lastOrderId();
		// The pay server must also see the order as paid; the pay screen's poll finds it, and the
		// 10 coins are credited.
		PayServer.markPaid(orderId);
		click(shown("Continue"));
		smsScreenEnds(200);
		// Result 200 makes the pay screen credit the coins and report a payment whose tid is the
		// pay server's order id; the pay screen then finishes.
		settle("the credit", () -> coins() == before + 10 && !GameServer.payments().isEmpty());
		assertEquals(orderId, GameServer.payments().get(0).get("tid"));
		assertTrue(pay.get().isFinishing());
	}

	@Test
	public void unpaidSmsPurchaseFailsAndCancelIsNoError() throws Exception {
		payScreen();
		smsScreen();
		awaitDialog("Pay by mobile phone");
		click(shown("Buy now"));
		ShadowSmsManager.TextSmsParams order = smsSent(Activity.RESULT_OK);
		// The German product is ordered through a different short number than the British one.
		assertEquals("89000", order.getDestinationAddress());
		// no confirmation SMS and an unpaid status: after the user's two minutes, not confirmed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		awaitDialog("Payment not confirmed");
		String orderId = PayServer.lastOrderId();
		click(shown("Continue"));
		// the pay screen polls the pay server, which never hears of a payment
		assertEquals(PrineVia.ErrorCode.PAYMENT_TIMEOUT, smsScreenEnds(201));
		// The failed order is kept in the RecordManager reports, and the pay server later records
		// it with status 1.
		assertTrue(RecordManager.getInstance(pay.get()).getOrderReports().containsKey(orderId));
		settle("the failed order", () -> PayServer.orderStatus(orderId) == 1);
		// The pay dialog stays open, so the user can pick SMS again.
		assertTrue(dialog().isShowing());

		// the user picks SMS again and cancels
		smsScreen();
		awaitDialog("Pay by mobile phone");
		// The clickable image is the dialog's close control. Closing ends as a user cancel, and no
		// new SMS is sent.
		click(inDialog(v -> v instanceof ImageView && v.hasOnClickListeners()));
		assertEquals(PrineVia.ErrorCode.USER_CANCELED, smsScreenEnds(201));
		assertTrue(GameServer.payments().isEmpty());
		assertSame(order, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void refusedOrFailedPaymentsEndAsFailed() throws Exception {
		payScreen();
		// Without a SIM, the SMS screen fails at once without showing a dialog. Each failure in
		// this test is identified by the code the SMS service logs.
		sim(TelephonyManager.SIM_STATE_ABSENT, "");
		smsScreen();
		assertEquals(PrineVia.ErrorCode.PAYMENT_FAILED, smsScreenEnds(201));
		assertTrue(logged(20090804));

		// Another operator code in the same country leads to a failure dialog before any SMS is
		// sent.
		sim(TelephonyManager.SIM_STATE_READY, "26299");
		smsScreen();
		awaitDialog("Payment failed");
		click(shown("Continue"));
		assertEquals(PrineVia.ErrorCode.PAYMENT_FAILED, smsScreenEnds(201));
		assertTrue(logged(20090127));

		// Android fails to send the order SMS
		sim(TelephonyManager.SIM_STATE_READY, "26201");
		smsScreen();
		awaitDialog("Pay by mobile phone");
		click(shown("Buy now"));
		// A generic send failure reported for the order SMS ends the payment with a failure
		// dialog.
		smsSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		awaitDialog("Payment failed");
		click(shown("Continue"));
		assertEquals(PrineVia.ErrorCode.PAYMENT_FAILED, smsScreenEnds(201));
		assertTrue(logged(20090803));

		// the pay SDK asks for BOTH modes; a purchase that must go online is refused without a network
		PrineViaActivity screen = smsScreen();
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// A purchase is built from the sec extra that the pay SDK passed, switched to ONLINE_ONLY,
		// and started on the service directly after the active network is removed.
		IMironixPurchase purchase = screen.createPurchase(started.intent.getStringExtra("sec"));
		purchase.putParam(PurchaseParamByButtonId.PAYMENT_MODE, PaymentMode.ONLINE_ONLY.name());
		smsService.startPayment(purchase);
		assertEquals(PrineVia.ErrorCode.PAYMENT_FAILED, smsScreenEnds(201));
		assertTrue(logged(20090802));
	}

	@Test
	public void smsScreenStartsItsPaymentAndReleasesEachBinding() throws Exception {
		payScreen();
		// the screen starts its payment before the service has ever connected, then resumes
		sms = pickSms().create().start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sms.resume();
		awaitDialog("Pay by mobile phone");
		// One binding is held while the screen runs.
		assertEquals(1, smsBindings());

		// it opens another one, which connects before the first one stops
		ActivityController<PrineViaActivity> next = Robolectric.buildActivity(PrineViaActivity.class, started.intent);
		sms.pause();
		next.setup();
		shadowOf(Looper.getMainLooper()).idle();
		sms.stop().destroy();
		// which pauses again before its new binding connects
		next.pause().resume().pause().stop().destroy();
		// Every binding was released, including the one the second screen opened before its last
		// pause.
		assertEquals(0, smsBindings());
	}

	@Test
	public void infoDialogTabsOpenWhatTheyName() throws Exception {
		payScreen();
		PrineViaActivity screen = smsScreen();
		awaitDialog("Pay by mobile phone");
		// The Info dialog's tabs show their pages. Clicking a shown address starts a view intent
		// for it, and the mail address starts an intent that wraps an ACTION_SEND in EXTRA_INTENT.
		click(shown("Info"));
		awaitDialog("Jellies Games");
		click(shown("Terms"));
		assertEquals("http://sms-payment.example/terms", shadowOf((WebView) inDialog(v -> v instanceof WebView && v.isShown())).getLastLoadedUrl());
		click(shown("http://sms-payment.example/terms"));
		assertEquals("http://sms-payment.example/terms", shadowOf(screen).getNextStartedActivity().getDataString());
		click(shown("Imprint"));
		click(shown("http://sms-payment.example/imprint"));
		assertEquals("http://sms-payment.example/imprint", shadowOf(screen).getNextStartedActivity().getDataString());
		click(shown("Support"));
		click(shown("Visit"));
		assertEquals("http://sms-payment.example/support", shadowOf(screen).getNextStartedActivity().getDataString());
		click(shown("support@sms-payment.example"));
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@sms-payment.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// the details tab buys at once
		click(shown("Info"));
		// The details tab shows the price with a comma. Its button sends the order SMS to the
		// German number without a confirmation step.
		click(inDialog(showing("0,99 €").and(v -> v instanceof Button)));
		assertEquals("89000", smsSent(Activity.RESULT_OK).getDestinationAddress());
	}

	@Test
	public void refreshedConfigIsStoredEncryptedAndUsedNext() throws Exception {
		// The bundled config is encrypted with SECRET. The refreshed config is the decrypted text
		// with a different project id, timestamp and price.
		String shipped = new String(getClass().getResourceAsStream("/config/074577130").readAllBytes(), StandardCharsets.UTF_8);
		String refreshed = CryptoTool.decrypt(SECRET, shipped).replace("prj-2024-01", "prj-2024-02")
				.replace("1704067200000", "1735689600000").replace("0.99", "1.99");
		// The SMS payment server hands out the refreshed config for project 4711.
		SmsPaymentServer.setProjectConfig(4711, refreshed);
		payScreen();
		PrineViaActivity screen = smsScreen();
		awaitDialog("Pay by mobile phone");
		// The first screen still shows the old price: the refreshed config is only stored now and
		// is used by the next screen.
		shown("0,99 €");
		File stored = new File(screen.getExternalFilesDir(null), "074577130");
		settle("the stored config", stored::exists);
		String content = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
		// The stored file is encrypted. The new project id does not appear in it as plain text,
		// and decrypting it with SECRET gives back the refreshed text.
		assertFalse(content.contains("prj-2024-02"));
		assertEquals(refreshed, CryptoTool.decrypt(SECRET, content));
		click(inDialog(v -> v instanceof ImageView && v.hasOnClickListeners()));
		smsScreenEnds(201);

		smsScreen();
		awaitDialog("Pay by mobile phone");
		shown("1,99 €");
	}

	@Test
	public void textsStoredOnlyOnTheSdCardAreLoaded() throws Exception {
		// a merchant secret with no bundled texts, whose refreshed texts are stored
		String secret = "jm-sms-secret-02";
		// The activity is only built, not created; it serves as the context for
		// getExternalFilesDir and for loading.
		PrineViaActivity screen = Robolectric.buildActivity(PrineViaActivity.class).get();
		// The file name is the first nine characters of the MD5 of messageResource joined with the
		// secret. Loading succeeds below, which shows the SDK looks for the stored texts under
		// this name.
		File stored = new File(screen.getExternalFilesDir(null), CryptoTool.stringToMD5("messageResource" + secret).substring(0, 9));
		Files.write(stored.toPath(), CryptoTool.encrypt(secret, "{\"creationDate\":1,\"resources\":[]}").getBytes(StandardCharsets.UTF_8));
		assertNotNull(MessageResourceController.getInstance(0, secret).loadTextkeys(screen));
	}
}
