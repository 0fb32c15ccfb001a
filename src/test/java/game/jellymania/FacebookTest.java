/*
 * Drives the game activity's Facebook features through SNSGameHelper against FacebookService and
 * GameServer, whose state accounts() empties and reseeds before every test: Ann (100) is friends
 * with Bob (200) and Cid (300), and Ann has a three-byte picture. Most tests launch the game, sign
 * in with login(), call one helper method, then poll with waitFor until a value the game received
 * (read with value), the service's feed or a request list changes. requestsTo and tokenOf read the
 * service side: requestsTo opens a session as another user to list their requests, and tokenOf
 * reads the access token the game saved in the SNSDefaults preferences.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.GameLibrary;
import stubs.server.GameServer;
import stubs.services.FacebookService;

/** Issue 4: Facebook session, login, posts, friend requests and the invite picker (package type 8). */
public class FacebookTest extends AppTest {

	@Before
	public void accounts() {
		// Emptying both first keeps requests, posts and saves from an earlier test out of this
		// one's counts, such as the feed size of 5 checked below.
		FacebookService.reset();
		GameServer.clear();
		FacebookService.addUser("100", "Ann", "female", "en_US", true);
		FacebookService.addUser("200", "Bob", "male", "en_US", true);
		// The last argument marks whether the user plays; Cid starting as false is what gives the
		// invite picker one row and the ask-for-lives picker none for him.
		FacebookService.addUser("300", "Cid", "male", "en_US", false);
		FacebookService.addFriends("100", "200");
		FacebookService.addFriends("100", "300");
		FacebookService.setPicture("100", new byte[] { 1, 2, 3 });
	}

	/**
	 * facebookLogin returns before the session is open, so waitFor polls isFacebookLoggedIn; the
	 * service answers that login with the account set just before.
	 */
	private static void login(String id) {
		FacebookService.setLoginAccount(id);
		helper().facebookLogin();
		waitFor("login", () -> helper().isFacebookLoggedIn());
	}

	@Test
	public void sessionReopensAtSceneLoadAndHandlesTheLinksRequest() {
		// The token goes into the preferences before launch, so the game can reopen the session at
		// scene load without a login.
		FacebookService.setLoginAccount("100");
		String token = FacebookService.login();
		RuntimeEnvironment.getApplication().getSharedPreferences("SNSDefaults", 0).edit()
				.putString("kFBAccessToken", token).commit();
		// A request from Bob to Ann whose id goes into the link; the game must fetch it, report
		// Bob's name under frdRequest.200 and delete it, which getRequest returning null checks.
		String rid = FacebookService.addRequest("200", "100", "Here is a life", "1");
		// the launcher's chain ends in the game activity, opened here by a link with request ids
		splash = Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the polled intent, since a lambda may only
		// capture effectively final locals.
		waitFor("the game activity", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		next[0].setData(Uri.parse("jellymania://open?request_ids=" + rid));
		game = Robolectric.buildActivity(JellyMania.class, next[0]).setup();

		assertTrue(helper().isFacebookLoggedIn());
		waitFor("the friend request", () -> "Bob".equals(value("frdRequest.200")));
		assertNull(FacebookService.getRequest(token, rid));
		Bundle out = new Bundle();
		game.saveInstanceState(out);
		assertEquals(token, out.getString("kFBAccessToken"));

		// a session the service dropped is closed on resume, and on an activity result
		FacebookService.logout(token);
		// After logout the token is no longer valid, so the session check made on resume closes
		// the session.
		game.pause().resume();
		assertFalse(helper().isFacebookLoggedIn());
		login("100");
		FacebookService.logout(tokenOf());
		// onActivityResult is called by reflection with request code 1, result code 0 and no data,
		// the second place a dropped session must be noticed.
		ReflectionHelpers.callInstanceMethod(game.get(), "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, null));
		assertFalse(helper().isFacebookLoggedIn());
	}

	/**
	 * Opens a fresh session as id to read that user's requests; it also changes the login account,
	 * so a later login() must set it again.
	 */
	private static List<FacebookService.AppRequest> requestsTo(String id) {
		FacebookService.setLoginAccount(id);
		return FacebookService.getRequests(FacebookService.login());
	}

	private static String tokenOf() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SNSDefaults", 0).getString("kFBAccessToken", null);
	}

	@Test
	public void loginThroughConnectThenLogout() {
		launch();
		// Only the successful login below may add a facebookLoginFinished call; the cancelled one
		// must not.
		int finished = count("facebookLoginFinished");
		// No login account is set after accounts(), so the service cancels this login.
		helper().facebookLogin(); // no account: the user cancels
		idle();
		assertFalse(helper().isFacebookLoggedIn());
		assertFalse(helper().ifGotFacebookConnectPrize());

		FacebookService.setLoginAccount("100");
		helper().connectToFacebook();
		waitFor("login", () -> helper().isFacebookLoggedIn());
		assertEquals(finished + 1, count("facebookLoginFinished"));
		assertTrue(helper().ifGotFacebookConnectPrize());
		assertEquals("Ann", helper().getFacebookUsername());
		assertEquals("100", helper().getFacebookUid());
		assertEquals("Bob", helper().getFBNameWithId("200"));
		// The icon path lies under the cache dir, and its length of 3 is the picture seeded in
		// accounts().
		File icon = new File(helper().getFacebookIcon(null));
		assertTrue(icon.getPath().startsWith(running().getCacheDir().getPath()));
		assertEquals(3, icon.length());

		helper().facebookLogout();
		assertFalse(helper().isFacebookLoggedIn());
		assertEquals("", helper().getFacebookUid());
	}

	@Test
	public void postsAskForLoginFirstAndReachTheFeed() {
		FacebookService.setLoginAccount("100");
		launch();
		helper().publicFBPassFestivalLevel();
		idle();
		// publicFBPassFestivalLevel first asks before posting; clicking the button marked "Yes"
		// signs in as 100 and posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
		waitFor("the festival post", () -> FacebookService.feed.size() == 1);
		helper().publicFBPassLevel("3", "1200", 2);
		helper().publicFBDailyBonus("100 coins", 1, 100);
		helper().facebookPublishFeed();
		// With Cid now playing every friend plays, so facebookInviteOrFeed posts; festival, level,
		// bonus, publish and this post make five feed entries.
		FacebookService.addUser("300", "Cid", "male", "en_US", true);
		helper().facebookInviteOrFeed(); // every friend plays: a post
		waitFor("the posts", () -> FacebookService.feed.size() == 5);
		assertTrue(FacebookService.feed.get(1).message.contains("3") && FacebookService.feed.get(1).message.contains("1200"));
		assertTrue(FacebookService.feed.get(2).message.contains("100 coins"));
		assertEquals("100", FacebookService.feed.get(4).from);

		// Cid stops playing again, so the next call opens the picker instead of posting, and the
		// feed stays at five.
		FacebookService.addUser("300", "Cid", "male", "en_US", false);
		helper().facebookInviteOrFeed(); // a friend to invite: the picker, of those who do not play
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Invite Friends", ((TextView) d.findViewById(R.id.fb_users_title)).getText().toString());
		assertEquals(1, ((ListView) d.findViewById(R.id.fb_listView)).getAdapter().getCount());
		assertEquals(5, FacebookService.feed.size());
	}

	@Test
	public void postRequestIsAnsweredByTheGameServer() {
		launch();
		// Without a session postRequest returns false.
		assertFalse(helper().postRequest(6, 1, "", 1)); // not signed in
		login("200");
		// The reply reaches the game under request.7 as "0,"; GameServer records Bob's request
		// with type "1".
		assertTrue(helper().postRequest(7, 1, "{\"to\":\"100\",\"info\":\"life\"}", 1));
		waitFor("the answer", () -> "0,".equals(value("request.7")));
		assertEquals("1", GameServer.multiRequests("200").get(0).get("type"));

		helper().facebookLogout();
		login("100");
		// As Ann, the reply is "0," followed by a JSON array of her messages, which includes Bob's
		// request from above.
		helper().postRequest(8, 100, "", 1);
		waitFor("the messages", () -> value("request.8") != null);
		assertTrue(value("request.8").startsWith("0,[{"));
		assertTrue(value("request.8").contains("\"fid\":\"200\""));
	}

	@Test
	public void friendRequestsReachTheGame() {
		launch();
		login("100");
		// Only Bob gets the request, with data "1"; afterwards type 1 to Bob has a positive send
		// interval while type 2 stays 0.
		helper().sendLifeToFriend(1, "200,300");
		assertEquals("1", requestsTo("200").get(0).data);
		assertTrue(helper().getSendMsgInterval("200", 1) > 0);
		assertEquals(0, helper().getSendMsgInterval("200", 2));
		assertEquals(1, helper().facebookFrdCount());

		// Data "2" is read back into fbMessage.<rid> as sender, type and message, and messageUI
		// becomes "1".
		String rid = FacebookService.addRequest("200", "100", "Please send a life", "2");
		assertTrue(helper().getFacebookMessages());
		assertTrue(value("fbMessage." + rid).startsWith("200,2,Please send a life,"));
		assertEquals("1", value("messageUI"));
		helper().deleteAppRequest(rid);
		assertNull(FacebookService.getRequest(tokenOf(), rid));
	}

	@Test
	public void livesTakenTodayShowAsUnlimitedLife() {
		launch();
		login("100");
		assertFalse(helper().showUnlimitLife());
		// The later record for 300 with type 3 leaves Bob as the only sender counted, so
		// unlimitLife starts with "2," and ends with Bob's id and name.
		helper().addFBMsgCheckTimes("300,200", "1");
		helper().addFBMsgCheckTimes("300", "3"); // an invite taken last: no life, and not the sender
		assertTrue(helper().showUnlimitLife());
		waitFor("the unlimited life", () -> value("unlimitLife") != null && value("unlimitLife").startsWith("2,"));
		assertTrue(value("unlimitLife").endsWith(",200,Bob"));
	}

	@Test
	public void pickerSendsTheTickedFriends() {
		launch();
		login("100");
		helper().fbAskForLife();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Ask Friends for Lives", ((TextView) d.findViewById(R.id.fb_users_title)).getText().toString());
		ListView list = d.findViewById(R.id.fb_listView);
		assertEquals(1, list.getAdapter().getCount()); // Bob plays, Cid does not
		// Send with nothing ticked leaves the dialog open.
		d.findViewById(R.id.button_send).performClick();
		assertTrue(d.isShowing());

		list.getChildAt(0).findViewById(R.id.CheckBox1).performClick();
		// the row bound again, as after scrolling, shows its tick
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.CheckBox1)).isChecked());
		// With Bob ticked, Send closes the picker and Bob gets one request from Ann whose data is
		// "2".
		d.findViewById(R.id.button_send).performClick();
		assertFalse(d.isShowing());
		List<FacebookService.AppRequest> got = requestsTo("200");
		assertEquals(1, got.size());
		assertEquals("100", got.get(0).from);
		assertEquals("2", got.get(0).data);
	}
}
