/*
 * Launches the game under a chosen PACKAGE_TYPE and checks, through the event lists kept by
 * stubbed tracking SDKs, which trackers start and what each records. The Before method starts the
 * Omniata stub server and clears every event list and the game server status, so each test sees
 * only its own events. Tests drive the game through SNSGameHelper and idle the main looper before
 * reading the lists.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSiOmniataHelper;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.growmobile.GrowMobileSDK;
import com.omniata.android.sdk.Omniata;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.server.GameServer;
import stubs.server.OmniataServer;
import stubs.services.AmazonAds;
import stubs.services.GooglePlayBilling;

public class TrackersTest extends AppTest {

	@Before
	public void resetTrackers() throws Exception {
		GameServer.clear();
		GooglePlayBilling.reset();
		OmniataServer.start();
		OmniataServer.clear();
		AdXConnect.events.clear();
		Omniata.events.clear();
		FlurryAgent.events.clear();
		EasyTracker.events.clear();
		GrowMobileSDK.events.clear();
		AmazonAds.registrations.clear();
	}

	@After
	public void clearStatus() {
		GameServer.clear();
	}

	/**
	 * Returns the activity that launch started with the given type.
	 */
	private JellyMania start(int packageType) throws Exception {
		setMeta("PACKAGE_TYPE", packageType);
		return launch();
	}

	@Test
	public void adxTracksInstallThenUpdateAndPurchase() throws Exception {
		start(1);
		// A first launch connects with update=false, logs Launch, and saves kAdxInstall as 1.0.
		assertEquals(Arrays.asList("connect:update=false", "event:Launch,,"), AdXConnect.events);
		assertEquals("1.0", SNSConfigManager.getConfigManager().getNSDefaultValue("kAdxInstall"));

		GooglePlayBilling.markPaid("gold5");
		SNSGameHelper.getHelper().buyIAPItem("gold5");
		shadowOf(Looper.getMainLooper()).idle();
		// The paid gold5 purchase becomes the third event, a sale of 4.99 USD.
		assertEquals("event:Sale,4.99,USD,", AdXConnect.events.get(2));

		// the program starts again on the same device
		stopProgram();
		resetProgram();
		// Cleared so index 0 is the second launch's connect, which finds kAdxInstall saved and
		// reports update=true.
		AdXConnect.events.clear();
		launch();
		assertEquals("connect:update=true", AdXConnect.events.get(0));
	}

	@Test
	public void omniataSessionEventsAndChannel() throws Exception {
		// Channel 37 content holding mini_game true enables the minigame once it has been fetched.
		OmniataServer.setChannel("jellymania-omniata", 37, new JSONArray().put(new JSONObject().put("mini_game", true)));
		start(1);
		SNSGameHelper h = SNSGameHelper.getHelper();
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		assertEquals("initialize:jellymania-omniata," + uid, Omniata.events.get(0));
		assertTrue(Omniata.events.get(1).startsWith("trackLoad:{\"login_type\":\"Guest\""));
		// showMinigame turns true only after the channel response has been read.
		waitFor("the channel", h::showMinigame);
		assertEquals(Arrays.asList(uid), OmniataServer.users());

		Omniata.events.clear();
		h.trackTutorial(3);
		h.trackTutorial(4);
		h.trackBuyBooster("hammer", 30, "level", 1, 2);
		h.trackLevelFinish("12", true, 900, 3);
		h.trackLoginFb("female", "1990-01-02");
		h.trackPurchase("gold10", 9.99);
		h.trackLoginSuccess();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first of the two tutorial steps is recorded, login success adds no event, and
		// the 9.99 purchase is reported as revenue 9.0.
		assertEquals(Arrays.asList("track:mc_tutorial {\"step\":3}",
				"track:mc_soft_purchase {\"product\":\"hammer\",\"coins\":30}",
				"track:mc_played_level {\"level\":\"12\",\"completed\":true}",
				"track:om_user {\"gender\":\"female\",\"dob\":\"1990-01-02\"}",
				"trackRevenue:9.0,USD"), Omniata.events);
	}

	@Test
	public void omniataChannelWithoutContentArrayIsSkipped() throws Exception {
		// A channel body that is an object rather than an array leaves the minigame off; the later
		// request answered with an array turns it on.
		OmniataServer.setChannel("jellymania-omniata", 37, new JSONObject());
		start(1);
		waitFor("the first channel request", () -> OmniataServer.users().size() == 1);
		OmniataServer.setChannel("jellymania-omniata", 37, new JSONArray().put(new JSONObject().put("mini_game", true)));
		SNSiOmniataHelper.getHelper().requestContent();
		waitFor("the channel", SNSGameHelper.getHelper()::showMinigame);
	}

	@Test
	public void sessionsFollowTheActivity() throws Exception {
		// Enables GrowMobile for this test through the server status.
		GameServer.setStatus("kGrowMobileEnabled", 1);
		start(1);
		assertEquals(Arrays.asList("onStartSession:jellymania"), FlurryAgent.events);
		assertEquals(Arrays.asList("activityStart:JellyMania"), EasyTracker.events);
		assertEquals(1, GrowMobileSDK.events.size());

		game.pause().stop();
		assertEquals("activityStop:JellyMania", EasyTracker.events.get(1));
		assertEquals("onEndSession", FlurryAgent.events.get(FlurryAgent.events.size() - 1));

		// back after more than the 30 s the status is kept for
		Field sleep = SNSServerHelper.class.getDeclaredField("sleepTime");
		sleep.setAccessible(true);
		// Moves sleepTime back by 60 so the resume sees the pause as older than the status
		// lifetime and starts new sessions.
		sleep.setLong(SNSServerHelper.getHelper(), sleep.getLong(SNSServerHelper.getHelper()) - 60);
		// Cleared so the rewards log found below can only come from the resume.
		ShadowLog.clear();
		game.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("activityStart:JellyMania", EasyTracker.events.get(2));
		assertEquals("onStartSession:jellymania", FlurryAgent.events.get(FlurryAgent.events.size() - 1));
		assertEquals(2, GrowMobileSDK.events.size());
		boolean rewards = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			rewards |= item.type == Log.DEBUG && item.msg.startsWith("flurry rewards:");
		assertTrue(rewards);
	}

	@Test
	public void amazonAdsOnPlatformOneOnly() throws Exception {
		start(5);
		assertEquals(Arrays.asList("jellymania-amazon-ads"), AmazonAds.registrations);
		// Type 5 registers Amazon ads and none of the other trackers.
		assertTrue(AdXConnect.events.isEmpty());
		assertTrue(Omniata.events.isEmpty());
		assertTrue(FlurryAgent.events.isEmpty());
		assertTrue(GrowMobileSDK.events.isEmpty());
	}
}
