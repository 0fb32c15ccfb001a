/*
 * Drives the game's purchase paths under different PACKAGE_TYPE values against stubbed stores,
 * carrier billing and a stubbed game server, then checks the gold credited, the dialogs shown and
 * the stored transaction IDs. Each test calls start, which launches with the chosen type and
 * records the current dialog as a baseline. buy then taps the purchase button, and settle waits
 * for GL and main-thread work, after which gold() and newDialog() read the outcome. Store stubs
 * are reset before every test so paid marks and owned purchases do not carry from one test to the
 * next.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameLibrary;
import stubs.server.GameServer;
import stubs.services.CarrierBilling;
import stubs.services.GooglePlayBilling;

/** Issue 5: in-app purchases on the store platforms, each from the game started with its package type. */
public class StoreBillingTest extends AppTest {
	// iapitemlist: gold1 = 10 gold for 1, gold5 = 60 gold for 5, lives1 = lives for 2
	private static final String GOLD1 = "gold1", GOLD5 = "gold5",
			LIVES = "lives1";

	/**
	 * Set by start from SNSGameHelper.getHelper(); buy writes prevtime on this same instance.
	 */
	private SNSGameHelper game;
	/**
	 * Latest dialog already reported; newDialog returns null until a different dialog object
	 * appears, so dialogs shown during launch are never taken for purchase results.
	 */
	private AlertDialog lastDialog;

	@Before
	public void resetStores() {
		GameServer.clear();
		GooglePlayBilling.reset();
		CarrierBilling.reset();
		PurchasingManager.reset();
	}

	@After
	public void clearServer() {
		GameServer.clear();
	}

	/**
	 * Clears purchaseAlipay and purchased.lives1 after launch so tests asserting these values
	 * start from null.
	 */
	private SNSGameHelper start(int packageType) throws Exception {
		setMeta("PACKAGE_TYPE", packageType);
		launch();
		GameLibrary.setGameValue("purchaseAlipay", null);
		GameLibrary.setGameValue("purchased." + LIVES, null);
		lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		return game = SNSGameHelper.getHelper();
	}

	/** The game's purchase button; a second tap within a second is ignored by the helper, so it is re-armed. */
	private void buy(String item) throws Exception {
		// prevtime holds the last tap time; setting it to 0 makes every call look more than a
		// second after the previous one, so two buys in one test both reach the store.
		Field f = SNSGameHelper.class.getDeclaredField("prevtime");
		f.setAccessible(true);
		f.setLong(game, 0);
		game.buyIAPItem(item);
		settle();
	}

	/** Idles the main looper and runs the game's GL queue dry. */
	private void settle() {
		// The marker task sets the flag when the GL thread reaches it, so waiting for the flag
		// covers credit work queued ahead of it; idling the main looper afterwards lets dialogs
		// posted by that work be shown.
		final boolean[] done = new boolean[1];
		running().runOnGLThread(() -> done[0] = true);
		waitFor("the GL queue", () -> done[0]);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int gold() {
		// resource.1 holds the gold count; an absent value counts as 0.
		String v = GameLibrary.getGameValue("resource.1");
		return v == null ? 0 : Integer.parseInt(v);
	}

	/** The message of an alert dialog shown since the last call, or null. */
	private String newDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || d == lastDialog)
			return null;
		lastDialog = d;
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * Depth-first with the parent tested before its children; returns the first match, or null
	 * when nothing matches.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static View text(String s) {
		// Exact text match in the running activity; returns null once the popup's views are gone,
		// which tests use to check it was removed.
		return find(running().getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
	}

	private static void click(View v) {
		// Idling runs the work the click handler posted to the main thread.
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void googlePlayCreditsOnlyPaidPurchases() throws Exception {
		GooglePlayBilling.setPrice(GOLD1, "$0.95");
		start(1);
		assertEquals("$0.95", game.getIAPItemPrice(GOLD1));
		assertEquals("$4.99", game.getIAPItemPrice(GOLD5)); // not listed by the store: the item list's price
		int before = gold();
		buy(GOLD1);
		// An unpaid purchase gives no gold and no dialog, and the transaction list stays null
		// rather than empty.
		assertEquals(before, gold());
		assertNull(newDialog());
		assertNull(game.getStoredTransactionIDList());

		GooglePlayBilling.markPaid(GOLD1);
		game.buyGooglePlayItem(GOLD1);
		settle();
		// gold1 adds 10, its transaction is stored once, and the purchase is consumed so nothing
		// stays owned.
		assertEquals(before + 10, gold());
		assertEquals("You just bought 10 gold successfully!", newDialog());
		assertEquals(1, game.getStoredTransactionIDList().size());
		assertTrue(GooglePlayBilling.getOwned().isEmpty());
	}

	@Test
	public void googlePlayPaidButUnconsumedPurchaseIsCreditedAtStart() throws Exception {
		GooglePlayBilling.markPaid(GOLD5);
		// paid in an earlier run that ended before it was credited
		String order = GooglePlayBilling.purchase(GOLD5).orderId;
		// Type 3 also buys through Google Play; settle lets the start-up handling of the owned
		// purchase finish before the list is read.
		start(3);
		settle();
		assertEquals(Arrays.asList(order), game.getStoredTransactionIDList());
		assertTrue(GooglePlayBilling.getOwned().isEmpty());
	}

	@Test
	public void amazonCreditsPaidPurchaseOfStoredRequest() throws Exception {
		PurchasingManager.setUserId("amzn-user-7");
		start(5);
		assertEquals("amzn-user-7", running().getCurrentUser());
		// Amazon SKUs are the package prefix followed by the item ID.
		String sku = "game.jellymania." + GOLD1;
		int before = gold();
		buy(GOLD1);
		assertEquals(Arrays.asList(sku), PurchasingManager.requestedSkus);
		assertEquals(before, gold());
		// The unpaid request leaves no request ID stored once it has been answered.
		assertTrue(running().getRequestIDs().isEmpty());

		PurchasingManager.markPaid(sku);
		buy(GOLD1);
		assertEquals(before + 10, gold());
		assertEquals("You just bought 10 gold successfully!", newDialog());
	}

	@Test
	public void amazonAnswerToARequestTheGameDidNotStoreCreditsNothing() throws Exception {
		start(15);
		String sku = running().getIAPPrefix() + GOLD1;
		PurchasingManager.markPaid(sku);
		// Started from the store stub, not through the game, so the game never stored this request
		// and credits nothing for its answer.
		PurchasingManager.initiatePurchaseRequest(sku);
		settle();
		assertNull(game.getStoredTransactionIDList());
		assertNull(newDialog());
	}

	@Test
	public void multiIapPopupListsChoicesAndAlipayGoesToTheGame() throws Exception {
		start(6);
		int before = gold();
		buy(GOLD1);
		// Type 6 shows the choice popup instead of buying at once.
		assertTrue(SNSMultiIAPBillingHelper.getHelper().isVisible());
		assertNotNull(text("中国移动手机支付"));
		click(text("支付宝支付"));
		settle();
		assertFalse(SNSMultiIAPBillingHelper.getHelper().isVisible());
		assertNull(text("支付宝支付"));
		// The item ID is handed to the game through purchaseAlipay; this path credits no gold.
		assertEquals(GOLD1, GameLibrary.getGameValue("purchaseAlipay"));
		assertEquals(before, gold());
	}

	@Test
	public void multiIapPopupTakesBackKeyAndTouchesAndAnAbsentPluginDoesNothing() throws Exception {
		start(9); // platform 10 buys through the same popup
		buy(GOLD1);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// While visible the popup consumes touches; the back key closes it, and afterwards the
		// same touch is no longer consumed.
		assertTrue(running().onTouchEvent(touch));
		running().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(SNSMultiIAPBillingHelper.getHelper().isVisible());
		assertNull(newDialog()); // not the exit prompt
		assertFalse(running().onTouchEvent(touch));

		buy(GOLD1);
		// Choosing the other label when its plugin is absent only closes the popup.
		click(text("中国移动手机支付"));
		settle();
		assertFalse(SNSMultiIAPBillingHelper.getHelper().isVisible());
		assertNull(GameLibrary.getGameValue("purchaseAlipay"));
		assertNull(game.getStoredTransactionIDList());
	}

	@Test
	public void alipayHandsTheItemToTheGame() throws Exception {
		start(2);
		int before = gold();
		buy("宝石1");
		// The ID goes to the game unchanged even though it is not in the item list.
		assertEquals("宝石1", GameLibrary.getGameValue("purchaseAlipay"));
		assertEquals(before, gold());
		assertNull(newDialog());
	}

	private void carrierPurchase(int packageType, String carrier) throws Exception {
		start(packageType);
		int before = gold();
		buy(GOLD5);
		// Each charge is recorded as carrier:item:price, here gold5 at 5.
		assertEquals(Arrays.asList(carrier + ":" + GOLD5 + ":5"), CarrierBilling.charges);
		assertEquals(before, gold());
		assertNull(newDialog());

		CarrierBilling.markPaid(carrier, GOLD5);
		buy(GOLD5);
		// Once the carrier reports gold5 paid, the second buy adds 60.
		assertEquals(before + 60, gold());
		assertEquals("You just bought 60 gold successfully!", newDialog());
	}

	@Test
	public void maxisChargesThePhoneBill() throws Exception {
		carrierPurchase(7, "maxis");
	}

	@Test
	public void parbatThaiChargesThePhoneBill() throws Exception {
		carrierPurchase(14, "parbat-th");
	}

	@Test
	public void specialOfferTapBuysTheOfferWithItsBonus() throws Exception {
		// Server status names the offer's item, its bonus percent and its image.
		GameServer.setStatus("kSpecialIAPItem", GOLD5);
		GameServer.setStatus("kSpecialIAPBonus", 50);
		GameServer.setStatus("kSpecialIAPImage", "offer.png");
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote");
		dir.mkdirs();
		// Creates the image file under files/remote before launch so the offer view is shown.
		new FileOutputStream(new File(dir, "offer.png")).close(); // fetched by the game
		CarrierBilling.markPaid("maxis", GOLD5);
		start(7);
		int before = gold();
		// The offer is the first ImageView found with a click listener.
		View offer = find(running().getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners());
		click(offer);
		settle();
		// gold5 gives 60 gold plus a 50 percent bonus: 60 + 30 = 90.
		assertEquals(before + 90, gold());
		assertEquals("You just bought 90 gold successfully!", newDialog());
	}

	@Test
	public void onBuyIAPItemCreditsKnownItemsOncePerTransaction() throws Exception {
		start(3);
		int before = gold();
		// An unknown item shows a dialog and is kept in the pendingIAP list with its itemID.
		game.onBuyIAPItem("gem9", 0, "t0");
		settle();
		assertEquals("No item found:gem9", newDialog());
		assertEquals("gem9", ((JSONArray) game.getExtraInfo("pendingIAP")).getJSONObject(0).getString("itemID"));

		game.onBuyIAPItem(GOLD1, 0, "t1");
		// The repeated transaction ID t1 is credited once: 10 gold and a total payment of 99.
		game.onBuyIAPItem(GOLD1, 0, "t1");
		settle();
		assertEquals(before + 10, gold());
		assertEquals(99, game.getTotalPayment());

		game.onBuyIAPItem(LIVES, 0, "t2");
		// lives1 marks purchased.lives1 instead of adding gold, and the nonzero amount replaces
		// gold1's 10, so t3 adds 25 for before + 10 + 25; payments add 199 for lives1 and another
		// 99 for gold1.
		game.onBuyIAPItem(GOLD1, 25, "t3");
		settle();
		assertEquals("1", GameLibrary.getGameValue("purchased." + LIVES));
		assertEquals(before + 35, gold());
		assertEquals(99 + 199 + 99, game.getTotalPayment());
	}
}
