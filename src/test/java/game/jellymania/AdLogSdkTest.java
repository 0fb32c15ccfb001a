/*
 * Tests the ad, banner, coupon and event-log calls the game makes, either through SNSGameHelper or
 * by name through SNSConfigManager.callPluginMethod, on a program started by AppTest's launch.
 * startAdServers empties the banner, events, ad-network and log-collection servers and the
 * recorded ADBrix events before each test, so every result comes from that test alone. Each test
 * drives the game helper, then uses waitFor to run the main looper until a dialog, a log post or a
 * reward appears. It then checks dialogs, loaded URLs and started intents through Robolectric
 * shadows. logsOfType flattens the collected log posts into strings that can be compared directly.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.kakao.api.Kakao;
import com.valravan.abanner.ABannerDialog;
import com.valravan.acheckinstalled.ACheckedInstalledManager;
import com.valravan.acoupon.ACouponManager;
import com.valravan.alog.ALogManager;
import com.valravan.asetting.ASettingManager;
import com.valravan.avocadoSDK.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.AdNetworkServer;
import stubs.server.BannerServer;
import stubs.server.EventsServer;
import stubs.server.LogCollectServer;

/** The ad and log SDK (com.valravan), reached from the game through SNSAvocadoHelper (issue 9). */
public class AdLogSdkTest extends AppTest {

	/**
	 * The servers and ADBrixManager.events are static and outlive a test in the same JVM, so they
	 * are cleared on every run, not only on first start. The Kakao id and account are nulled so a
	 * test that calls plain launch has no uid.
	 */
	@Before
	public void startAdServers() throws Exception {
		BannerServer.start();
		EventsServer.start();
		AdNetworkServer.start();
		LogCollectServer.start();
		BannerServer.clear();
		EventsServer.clear();
		AdNetworkServer.clear();
		LogCollectServer.clear();
		ADBrixManager.events.clear();
		ASettingManager.kakaoid = null;
		Kakao.setAccount(null, null, null);
		// Reset to false so a value left by an earlier test in this JVM cannot change whether
		// onEnterWorldMapNode shows banners.
		setStatic("com.evsara.apphelper.SNSGameHelper", "s_bannerShown", false);
		// the Korean build: Kakao sign-in and the ad SDK's logs
		setMeta("PACKAGE_TYPE", 10);
	}

	/** Starts the game with the Kakao account k42 signed in, as the game stores it. */
	private JellyMania launchSignedIn() {
		// The account must be set before launch because sign-in happens during start-up. The wait
		// ends only once SNSConfigManager holds "k42" under kakaouid, which is the uid that the
		// logs and banner links read.
		Kakao.setAccount("k42", "Kim", "");
		JellyMania act = launch();
		waitFor("the Kakao sign-in", () -> "k42".equals(SNSConfigManager.getConfigManager().getNSDefaultValue("kakaouid")));
		return act;
	}

	/**
	 * Gives null both when no dialog was ever shown and when the latest one was dismissed, so
	 * waitFor conditions built on it turn true only for a dialog actually on screen.
	 */
	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String webUrl(Dialog d, int id) {
		return shadowOf((WebView) d.findViewById(id)).getLastLoadedUrl();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// An always-true condition makes waitFor idle the main looper exactly once, so work posted
		// by the click is done before the caller checks anything.
		waitFor("the click", () -> true);
	}

	/**
	 * Each matching post becomes "col_type:kakao_id:value1:value2:value3", with absent fields
	 * printed as "null"; for example, trackUseItem("hammer") by k42 gives
	 * "4:k42:hammer:null:null". Posts of other types, such as the type "1" login log, are skipped.
	 */
	private static List<String> logsOfType(String... types) {
		List<String> got = new ArrayList<String>();
		for (Map<String, String> p : LogCollectServer.posts()) {
			if (Arrays.asList(types).contains(p.get("col_type")))
				got.add(p.get("col_type") + ":" + p.get("kakao_id") + ":" + p.get("col_value1") + ":" + p.get("col_value2") + ":" + p.get("col_value3"));
		}
		return got;
	}

	@Test
	public void trackCallsSendEventLogsAndAdbrixEvents() {
		launchSignedIn();
		SNSGameHelper game = SNSGameHelper.getHelper();
		// Read before the track calls, because the level-finish log carries this resource value as
		// its third value, expected as "7:k42::12:" + gold.
		int gold = game.getGameResource(2);
		game.trackUseItem("hammer");
		game.trackSendItem("f7", "life");
		game.trackReceiveItem("f8", "life", 2);
		game.trackLevelFinish("12", true, 900, 3);
		game.trackBuyBooster("bomb", 30, "level", 1, 4);
		game.trackReceiveSystemItem("daily", "login", "gold", 5, 20);
		game.trackLevelStart("13");
		game.onBuyIAPItem("gold1", 0, "T1");
		// trackUnregist is reached only by class and method name through the plugin call, not
		// through SNSGameHelper.
		SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUnregist");
		String[] types = { "2", "3", "4", "5", "6", "7", "8", "9", "10" };
		// Nine types for nine calls; the posts arrive from background work, so the test waits
		// until all nine are collected instead of checking right away.
		waitFor("the event logs", () -> logsOfType(types).size() == 9);
		List<String> logs = logsOfType(types);
		for (String expected : new String[] { "4:k42:hammer:null:null", "5:k42:f7:life:null", "6:k42:f8:life:2",
				"7:k42::12:" + gold, "3:k42:bomb:30:level", "9:k42:daily:login:gold", "10:k42:13:null:null",
				"8:k42::null:null" })
			assertTrue(expected + " in " + logs, logs.contains(expected));
		// Only the prefix of the purchase log is checked; its later values are not fixed by this
		// test.
		assertTrue(logs.toString(), logs.toString().contains("2:k42:gold1:"));
		List<String> events = ADBrixManager.events;
		for (String expected : new String[] { "retention:UseItem_hammer", "retention:SendItem_life", "retention:ReceiveItem",
				"retention:EndStage", "retention:BuyItem_bomb", "retention:ReceiveItem_daily", "retention:StartStage_13",
				"buy:gold1", "retention:Unregister" })
			assertTrue(expected + " in " + events, events.contains(expected));
		// a login log with a value reaches ADBrix once
		events.clear();
		// A type "1" log with a value maps to the single firstTimeExperience event; clearing the
		// list first lets the equality prove that exactly one event was sent.
		new ALogManager().sendALog("k42", "1", "x");
		assertEquals(Arrays.asList("firstTimeExperience:KaKaoTalkConnectSuccess"), events);
	}

	@Test
	public void nothingIsLoggedWithoutUid() {
		// No account is set, so no kakaouid exists and the track calls below must produce no
		// ADBrix event.
		launch();
		SNSGameHelper game = SNSGameHelper.getHelper();
		game.trackUseItem("hammer");
		game.trackLevelStart("13");
		waitFor("the track calls", () -> true);
		assertTrue(ADBrixManager.events.isEmpty());
		// Setting the uid directly enables logging. Expecting only the "14" post proves the
		// earlier hammer and "13" calls were dropped, not sent late.
		SNSConfigManager.getConfigManager().setNSDefaultValue("kakaouid", "k42");
		game.trackLevelStart("14");
		waitFor("the event log", () -> !LogCollectServer.posts().isEmpty());
		assertEquals(Arrays.asList("10:k42:14:null:null"), logsOfType("4", "10"));
	}

	@Test
	public void worldMapShowsBannersOneAtATime() {
		// Banners are listed per game in order; the banner of "other" must never appear in this
		// game.
		BannerServer.addBanner("jellymania", "1", "https://banner.example/b1.html", "", "", "");
		BannerServer.addBanner("jellymania", "2", "https://banner.example/b2.html", "", "", "");
		BannerServer.addBanner("other", "3", "https://banner.example/b3.html", "", "", "");
		launchSignedIn();
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		waitFor("the first banner", () -> shownDialog() != null);
		Dialog banner = shownDialog();
		assertEquals("https://banner.example/b1.html", webUrl(banner, R.id.wvABanner));
		// "not today" then close: the next banner
		click(banner, R.id.chkToday);
		click(banner, R.id.btnCloseABanner);
		assertEquals("https://banner.example/b2.html", webUrl(banner, R.id.wvABanner));
		click(banner, R.id.btnCloseABanner);
		// Closing the last banner hides the dialog itself.
		assertFalse(banner.isShowing());
		// the notice shows the banners again, without the one hidden for today
		SNSGameHelper.getHelper().openKakaoNotice();
		// The condition needs a dialog other than the closed one, because the old dialog stays the
		// latest until the notice opens its own.
		waitFor("the notice", () -> shownDialog() != null && shownDialog() != banner);
		assertEquals("https://banner.example/b2.html", webUrl(shownDialog(), R.id.wvABanner));
	}

	@Test
	public void imageBannerTargetsOpenWebviewAndOutsideLink() {
		// An image banner with two targets: the fifth argument is opened in the in-app web view
		// (ibtnTarget2), the sixth as an outside link (ibtnTarget3).
		BannerServer.addBanner("jellymania", "1", "https://banner.example/b1.jpg", "",
				"http://events.example/mobile/html/event.php?webview=1", "http://shop.example/page?x=1");
		JellyMania act = launchSignedIn();
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		waitFor("the banner", () -> shownDialog() != null);
		Dialog banner = shownDialog();
		// A .jpg banner is shown in the ImageView rather than the WebView.
		assertEquals(View.VISIBLE, banner.findViewById(R.id.ivABanner).getVisibility());
		click(banner, R.id.ibtnTarget3);
		Intent link = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// kakao_id is added with "&" because the link already has a query.
		assertEquals("http://shop.example/page?x=1&kakao_id=k42", link.getDataString());
		click(banner, R.id.ibtnTarget2);
		Dialog web = shownDialog();
		assertTrue(web != banner);
		assertEquals("http://events.example/mobile/html/event.php?webview=1&kakao_id=k42", webUrl(web, R.id.AWebview));
	}

	@Test
	public void emptyBannerAnswerShowsNothing() {
		launchSignedIn();
		// The answer count lets the test know the empty list has come back even though no dialog
		// will show.
		int answered = BannerServer.listsAnswered();
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		waitFor("the empty list", () -> BannerServer.listsAnswered() > answered);
		BannerServer.addBanner("jellymania", "1", "https://banner.example/b1.html", "", "", "");
		SNSGameHelper.getHelper().openKakaoNotice();
		waitFor("the banner", () -> shownDialog() != null);
		// Counting ABannerDialogs across every dialog shown proves the empty answer from world map
		// entry opened none, and the notice opened exactly one.
		int banners = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			banners += d instanceof ABannerDialog ? 1 : 0;
		assertEquals(1, banners);
	}

	private static boolean logged(String start) {
		// Matches by prefix any message logged under the AvocadoSDK tag.
		return ShadowLog.getLogsForTag("AvocadoSDK").stream().anyMatch(l -> l.msg.startsWith(start));
	}

	@Test
	public void worldMapClaimsAliceAdReward() {
		launchSignedIn();
		// what the first world map entry of a run calls
		Runnable claim = () -> SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showABanner");
		// no points yet: the network answers its error text
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		// With no points yet, the world map entry only logs the network's answer.
		waitFor("the network's answer", () -> logged("alice response"));
		String user = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Points are keyed by ANDROID_ID, which can be null under Robolectric, so "" is used then.
		AdNetworkServer.addPoints("jellymania", user == null ? "" : user, 100);
		// the reward request fails: the points wait for the next claim
		String rewardUrl = ASettingManager.aliceshockreward;
		// Pointing the reward URL at an absent path makes the reward request fail. The static
		// field is restored in finally so that later claims and tests use the real path.
		ASettingManager.aliceshockreward = rewardUrl.replace("aliceshock_reward", "absent");
		try {
			claim.run();
			waitFor("the failed reward", () -> logged("aliceshockreward onFailure"));
		} finally {
			ASettingManager.aliceshockreward = rewardUrl;
		}
		// The second claim pays out, which shows the 100 points survived the failed request.
		claim.run();
		waitFor("the reward", () -> !EventsServer.rewards().isEmpty());
		Map<String, String> reward = EventsServer.rewards().get(0);
		assertEquals("5", reward.get("crystal"));
		assertEquals("k42", reward.get("kakao_id"));
		// The exact key set checks that the reward post carries only these five fields.
		assertEquals(new HashSet<String>(Arrays.asList("cp_id", "cp_key", "cp_os", "kakao_id", "crystal")), reward.keySet());
	}

	@Test
	public void aliceAdOfferwallInstallOpensClickLink() {
		// A banner of type "alicead" makes ibtnTarget open the offerwall rather than a link.
		BannerServer.addBanner("jellymania", "1", "https://banner.example/b1.jpg", "alicead", "", "");
		AdNetworkServer.addGame("jellymania", "Puzzle Land", "G1", "g1.png", "Match three", 200, "http://market.example/g1");
		JellyMania act = launchSignedIn();
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		waitFor("the banner", () -> shownDialog() != null);
		Dialog banner = shownDialog();
		click(banner, R.id.ibtnTarget);
		waitFor("the offerwall", () -> shownDialog() != null && shownDialog() != banner);
		ListView list = (ListView) shownDialog().findViewById(R.id.aliceADlistView);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("Puzzle Land", ((TextView) item.findViewById(R.id.tvAliceADGameTitle)).getText().toString());
		assertEquals("Match three", ((TextView) item.findViewById(R.id.tvAliceADGameInfo)).getText().toString());
		// The install button text may be padded with spaces, so it is trimmed before comparing.
		assertEquals("10", ((TextView) item.findViewById(R.id.btnAliceADInstall)).getText().toString().trim());
		item.findViewById(R.id.btnAliceADInstall).performClick();
		// One-element array, because the lambda cannot assign a local variable.
		final Intent[] open = new Intent[1];
		waitFor("the install link", () -> (open[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals("http://market.example/g1", open[0].getDataString());
	}

	@Test
	public void emptyOfferwallShowsNoGamesAlert() {
		// No game is added to AdNetworkServer, so the offerwall has nothing to list.
		BannerServer.addBanner("jellymania", "1", "https://banner.example/b1.jpg", "alicead", "", "");
		launchSignedIn();
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		waitFor("the banner", () -> shownDialog() != null);
		click(shownDialog(), R.id.ibtnTarget);
		waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The expected text is the exact message of the no-games alert.
		assertEquals("현재 보상 받으실 수 있는 게임이 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void inviteEventOpensWebviewDialog() {
		launchSignedIn();
		String url = "http://gameserver.example/jelly_invite_event.php?uid=k42";
		// showWeb loads the URL unchanged; unlike banner targets, no kakao_id is appended.
		SNSGameHelper.getHelper().showWeb(url);
		waitFor("the web view", () -> shownDialog() != null);
		Dialog web = shownDialog();
		assertEquals(url, webUrl(web, R.id.AWebview));
		click(web, R.id.btnCloseAWebview);
		assertFalse(web.isShowing());
	}

	@Test
	public void couponPageOpensWithKakaoId() {
		JellyMania act = launchSignedIn();
		SNSGameHelper.getHelper().onEnterWorldMapNode();
		// The coupon page URL uses ASettingManager.kakaoid, which is set only after the world map
		// entry sends its login log.
		waitFor("the login log", () -> "k42".equals(ASettingManager.kakaoid));
		new ACouponManager(act).showACoupon(0);
		Dialog coupon = shownDialog();
		assertEquals("http://events.example/mobile/html/fm_coupon.php?kakao_id=k42", webUrl(coupon, R.id.ACouponWebview));
		click(coupon, R.id.btnCloseACoupon);
		assertFalse(coupon.isShowing());
	}

	@Test
	public void installedEventAppShowsItsBanner() {
		// Two event packages are registered, but only com.example.other is installed below, so
		// only its banner may show.
		EventsServer.addPackage("jellymania", "com.example.other", "https://banner.example/other.html");
		EventsServer.addPackage("jellymania", "com.example.absent", "https://banner.example/absent.html");
		JellyMania act = launchSignedIn();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(act.getPackageManager()).installPackage(other);
		new ACheckedInstalledManager(act).checkInstalledApp();
		waitFor("the app's banner", () -> shownDialog() != null);
		Dialog banner = shownDialog();
		assertEquals("https://banner.example/other.html", webUrl(banner, R.id.wvABanner));
		click(banner, R.id.btnCloseABanner);
		assertFalse(banner.isShowing());
	}
}
