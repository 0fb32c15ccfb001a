/*
 * Checks the game activity from the program's start onward. The tests cover the launch through the
 * splash, link intents that carry gifts and tracking ids, the pause and resume cycle with its save
 * upload and status reload, the forced-update check, the back-key quit dialog and the promotional
 * overlay. Each test starts the app through AppTest's launch, or through launchWithLink, which
 * replays the hand-off the app makes itself. Effects are read from the SNSConfigManager defaults,
 * GameLibrary values and the GameServer stub. Work that completes on other threads or after delays
 * is awaited with waitFor, often after moving the main looper's clock with idleFor.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.AdX.tag.AdXConnect;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameLibrary;
import stubs.server.GameServer;

/** The program's start (the README's start command) and the game activity's own jobs. */
public class LaunchTest extends AppTest {

	@Test
	public void launcherReachesGameActivity() {
		JellyMania act = launch();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// These printouts report the program's start in the test output; the assertions below
		// check the same facts.
		System.out.println("program: launcher ran the status request, user " + mgr.getCurrentUserID());
		System.out.println("program: game activity " + act.getClass().getName() + " started from " + act.getIntent().getStringExtra("fromActivity"));
		System.out.println("program: IAP items handed to the game: " + GameLibrary.getGameValue("goldsAmount"));
		System.out.println("program: billing platform " + SNSConfigManager.PLATFORM_CURRENT + ", pay service bound: "
				+ !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertEquals("logo", act.getIntent().getStringExtra("fromActivity"));
		assertTrue(act == running());
		// The launcher's status request assigns the user id, so it must no longer be 0 once the
		// game activity runs.
		assertNotEquals("0", mgr.getCurrentUserID());
		waitFor("the stat login", () -> !GameServer.statLogins().isEmpty());
		// The IAP items reach the game as the goldsAmount value, which must include gold1, the
		// item the pay tests buy.
		assertTrue(GameLibrary.getGameValue("goldsAmount").contains("gold1"));
		assertTrue(mgr.getNSDefaultInt("kLastExitTime") > 0);
		assertEquals(5, SNSConfigManager.PLATFORM_CURRENT);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void gameActivityOutsideTheSplashHandsOff() {
		// Started without the splash's intent, the game activity starts the splash and finishes
		// itself, as the next started activity and isFinishing show.
		JellyMania act = Robolectric.buildActivity(JellyMania.class).setup().get();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	/** Opens the link as a browser would: the game activity hands it to the splash, which starts the game with it. */
	private JellyMania launchWithLink(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		JellyMania first = Robolectric.buildActivity(JellyMania.class, view).setup().get();
		// The splash and the game are kept in the inherited splash and game fields, so the harness
		// handles them like those of a normal launch.
		splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(first).getNextStartedActivity()).setup();
		final Intent[] next = new Intent[1];
		// The splash starts the game only after its own work, so the next started activity is
		// polled. The assignment inside the lambda keeps the intent that was found.
		waitFor("the game activity", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		game = Robolectric.buildActivity(JellyMania.class, next[0]).setup();
		return game.get();
	}

	private static String giftLink(String gift, String sig) throws Exception {
		// The gift JSON is URL-encoded because it contains braces, quotes and commas; the
		// signature is appended unchanged.
		return "jellymania://gift?gift=" + URLEncoder.encode(gift, "UTF-8") + "&sig=" + sig;
	}

	@Test
	public void giftLinkGrantsOnceWithGoodSignature() throws Exception {
		String gift = "{\"from_uid\":\"777\",\"type\":1,\"count\":\"50\",\"gid\":\"g-1\",\"hint\":\"A gift\"}";
		// The signature is the MD5 of the gift's MD5 joined with a fixed suffix. Because it is
		// bound to the exact gift text, the g-2 copy below fails the check.
		String sig = MD5Util.getMD5String(MD5Util.getMD5String(gift) + "-sdf28s070etrw3470");
		launchWithLink(giftLink(gift, sig));
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// The link's gift waits in the defaults under gmLinkGift until it is granted; the key is
		// then removed.
		assertEquals(gift, mgr.getNSDefaultValue("gmLinkGift"));
		int before = count("resource.1");
		// The grant comes after a delay on the main looper, so the clock is moved on 9 seconds
		// before waiting. A type 1 gift with count 50 adds 50 to resource 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		waitFor("the gift", () -> count("resource.1") == before + 50);
		assertNull(mgr.getNSDefaultValue("gmLinkGift"));

		// the same gift again, and a forged one, give nothing
		mgr.setNSDefaultValue("gmLinkGift", gift);
		// Replaying gift g-1 grants nothing because it was already granted. The g-2 text carries
		// g-1's signature, so it grants nothing either; the coin total stays at before plus 50.
		mgr.setNSDefaultValue("gmLinkGiftSig", sig);
		SNSServerHelper.getHelper().showEmailLinkPrize();
		mgr.setNSDefaultValue("gmLinkGift", gift.replace("g-1", "g-2"));
		mgr.setNSDefaultValue("gmLinkGiftSig", sig);
		SNSServerHelper.getHelper().showEmailLinkPrize();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the game thread", () -> GameLibrary.getGameValue("resource.1") != null);
		assertEquals(before + 50, count("resource.1"));
	}

	@Test
	public void linkIdsReachTheirHelpers() throws Exception {
		AdXConnect.events.clear();
		// One link carries both ids. ADXID reaches the AdX event log as a deep-link launch, and
		// request_ids is stored in the defaults.
		launchWithLink("jellymania://open?ADXID=adx-42&request_ids=r1,r2");
		assertTrue(AdXConnect.events.contains("event:DeepLinkLaunch,adx-42,"));
		// kept for the Facebook helper until the player is logged in
		assertEquals("r1,r2", SNSConfigManager.getConfigManager().getNSDefaultValue("kFBRequestIds"));
	}

	@Test
	public void pauseResumeAndBackground() throws Exception {
		launch();
		// Pausing reaches the game as paused=1. The unpause is posted with a delay, so the clock
		// is moved past one second before waiting for paused=0.
		game.pause();
		waitFor("pause", () -> "1".equals(GameLibrary.getGameValue("paused")));
		game.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor("unpause", () -> "0".equals(GameLibrary.getGameValue("paused")));

		// The game data the upload sends. Stopping the activity uploads it to the server for the
		// current user and also writes save.dat in the app's files directory.
		GameLibrary.setGameValue("gameData", "{\"furthestlevel\":[12,3],\"lives\":5,\"coins\":140,\"stars\":30}");
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		int logins = GameServer.statLogins().size();
		game.pause().stop();
		waitFor("the save upload", () -> GameServer.save(uid) != null);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.dat").exists());

		// back after more than 30 s: the status is loaded again
		java.lang.reflect.Field sleep = SNSServerHelper.class.getDeclaredField("sleepTime");
		sleep.setAccessible(true);
		sleep.setLong(SNSServerHelper.getHelper(), sleep.getLong(SNSServerHelper.getHelper()) - 31);
		game.restart().start().resume();
		waitFor("the status reload", () -> GameServer.statLogins().size() > logins);
	}

	@Test
	public void forceUpdateOnlyForANewerVersion() throws Exception {
		// Set before launch so the game starts as package type 1, whose check reads the Google
		// keys set below.
		setMeta("PACKAGE_TYPE", 1);
		// The installed version is 1.10. The loop shows that versions are compared part by part as
		// numbers: 1.9 counts as older and 1.11 as newer, although as text 1.9 would sort after
		// 1.10.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("game.jellymania").versionName = "1.10";
		launch();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setConfigValue("kForceUpdateLinkGoogle", "market://details?id=game.jellymania");
		for (String notNewer : new String[] { "1.9", "1.10" }) {
			mgr.setConfigValue("kForceUpdateVersionGoogle", notNewer);
			assertFalse(SNSServerHelper.getHelper().checkForceUpdateOrBlock());
		}
		mgr.setConfigValue("kForceUpdateVersionGoogle", "1.11");
		assertTrue(SNSServerHelper.getHelper().checkForceUpdateOrBlock());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		JellyMania act = launch();
		// The back key asks before quitting. The negative button dismisses the dialog, and the
		// activity keeps running.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());
	}

	@Test
	public void promoOverlayBuysTheSpecialItem() throws Exception {
		// package type 2 hands a purchase straight to the game (Alipay)
		setMeta("PACKAGE_TYPE", 2);
		// The server status names the special item and its image. The image is copied into the
		// remote folder of the app's files before launch, so the overlay can load it.
		GameServer.setStatus("kSpecialIAPItem", "宝石1");
		GameServer.setStatus("kSpecialIAPImage", "promo.png");
		File remote = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote");
		remote.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/promo.png"); FileOutputStream out = new FileOutputStream(new File(remote, "promo.png"))) {
			in.transferTo(out);
		}
		JellyMania act = launch();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = act.findViewById(android.R.id.content);
		// The overlay is the last child added to the content view. Its first child is a box that
		// holds the promo image first and the close button second.
		LinearLayout overlay = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ViewGroup box = (ViewGroup) overlay.getChildAt(0);
		ImageView promo = (ImageView) box.getChildAt(0);
		assertNotNull(promo.getDrawable());

		// Clicking the image buys the special item; with package type 2 the purchase reaches the
		// game as purchaseAlipay.
		promo.performClick();
		waitFor("the purchase", () -> "宝石1".equals(GameLibrary.getGameValue("purchaseAlipay")));

		// the back key closes the overlay first; its close button too
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// While the overlay shows, the back key only hides it, so no quit dialog exists.
		// startPopupWindow shows the overlay again so that the close button can be tried.
		assertEquals(View.GONE, overlay.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		act.startPopupWindow();
		box.getChildAt(1).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
	}
}
