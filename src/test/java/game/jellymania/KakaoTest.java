/*
 * Drives the Kakao build of the game (package type 10) through the AppTest harness. Each test
 * launches the game activity, calls the Kakao methods of the shared game helper, and checks the
 * effects in three places: values the game records (read through value and count), requests
 * captured by the GameServer stub, and the Kakao stub's static account, friends, messages and
 * stories lists. The @Before method resets that static stub state and the server before every
 * test, because it outlives a single test. Most helper calls complete later or on other threads,
 * so results are polled with waitFor instead of being read at once.
 */
package game.jellymania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.KakaoPostStoryActivity;
import com.evsara.snsutils.SNSConfigManager;
import com.kakao.api.Kakao;
import com.kakao.api.story.BasePostStoryActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.GameLibrary;
import stubs.server.GameServer;

/** Issue 7: Kakao login, friends, messages and the story post screen (package type 10, language "ko"). */
public class KakaoTest extends AppTest {

	@Before
	public void kakaoBuild() throws Exception {
		// Set before any launch so the game starts as the Kakao build; the first test checks that
		// this build reports the language code ko.
		setMeta("PACKAGE_TYPE", 10);
		GameServer.clear();
		// The default account has an empty picture address. Tests that need another account, or
		// none, call setAccount again before launching.
		Kakao.setAccount("k1", "Nick", "");
		Kakao.friends.clear();
		Kakao.messages.clear();
		Kakao.stories.clear();
	}

	/**
	 * Launches the game and blocks until the Kakao login that the game runs while loading its
	 * scene has completed, so callers can rely on a logged-in helper.
	 */
	private JellyMania launchLoggedIn() {
		JellyMania act = launch();
		waitFor("the Kakao login at scene load", () -> helper().isFacebookLoggedIn());
		return act;
	}

	@Test
	public void loginAtSceneLoadThenLogoutAndUnregister() {
		launchLoggedIn();
		assertEquals("ko", helper().getLanguageCode());
		assertEquals("k1", helper().getFacebookUid());
		assertEquals("Nick", helper().getFacebookUsername());
		waitFor("the player's id in the game", () -> "k1".equals(value("uid")));

		// Counters are read before each action and compared with the old value plus one
		// afterwards, because they carry over from the scene load and earlier steps; an absolute
		// count would depend on what the launch itself fired.
		int success = count("kakaoLogoutSuccess"), finished = count("kakaoLogoutFinished");
		helper().logoutKakao();
		waitFor("the logout", () -> count("kakaoLogoutSuccess") == success + 1);
		assertEquals(finished + 1, count("kakaoLogoutFinished"));
		assertFalse(helper().isFacebookLoggedIn());
		assertEquals("", helper().getFacebookUid());
		// The logout sends a multi-request of type 4 for k1. It is the first one recorded for that
		// user because GameServer was cleared in the @Before method.
		assertEquals("4", GameServer.multiRequests("k1").get(0).get("type"));

		int logins = count("facebookLoginFinished");
		helper().connectToFacebook();
		waitFor("the login", () -> count("facebookLoginFinished") == logins + 1);
		assertEquals("k1", helper().getFacebookUid());

		// unregister clears the local data, then the game quits (the exit is caught here)
		SNSConfigManager.getConfigManager().setNSDefaultInt("showkakaodialog", 1);
		// RegLogoutKakao ends with System.exit, which would stop the whole test JVM. A temporary
		// SecurityManager allows every permission but turns checkExit into an exception, so the
		// exit is observed instead of carried out. The previous manager is restored in finally
		// whichever way the call ends.
		SecurityManager sm = System.getSecurityManager();
		// A one-element array, so that both the anonymous class and the lambda can set and read
		// the flag.
		final boolean[] exited = new boolean[1];
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit");
			}
		});
		// The exit may happen on this thread, where the SecurityException lands in the catch, or
		// on another thread, where waitFor sees the flag; either path counts as the quit.
		try {
			helper().RegLogoutKakao();
			waitFor("the exit", () -> exited[0]);
		} catch (SecurityException e) {
			assertTrue(exited[0]);
		} finally {
			System.setSecurityManager(sm);
		}
		// Unregistering is the second multi-request for k1, of type 15, recorded after the
		// logout's type 4.
		assertEquals("15", GameServer.multiRequests("k1").get(1).get("type"));
		assertEquals(finished + 2, count("kakaoLogoutFinished"));
		assertFalse(helper().isFacebookLoggedIn());
		assertEquals("", helper().getFacebookUid());
		assertTrue(helper().isNeedShowKakaoDialog());
		game = null; // the game has quit
	}

	@Test
	public void friendsInvitesAndMessages() throws Exception {
		// The friend's and the player's pictures have different bytes, so the test can tell which
		// file getFacebookIcon returned.
		byte[] icon = { 1, 2, 3 }, own = { 4, 5 };
		GameServer.putPicture("f1.png", icon);
		GameServer.putPicture("k1.png", own);
		// The GameServer stub serves the pictures under these names. The account's picture is
		// downloaded at login, and getFacebookIcon(null) returns the path of the local copy.
		Kakao.setAccount("k1", "Nick", "http://gameserver.example/pictures/k1.png");
		Kakao.addFriend("f1", "Jelly", "http://gameserver.example/pictures/f1.png", true, false);
		Kakao.addFriend("f2", "Berry", "", false, false); // no picture
		// The last flag makes f3 refuse messages, so its invite comes back as 0 below.
		Kakao.addFriend("f3", "Quiet", "", false, true);
		launchLoggedIn();
		assertArrayEquals(own, Files.readAllBytes(Paths.get(helper().getFacebookIcon(null))));
		// Clears any earlier invite result, so the waits below see only results produced by this
		// test.
		for (String fid : new String[] { "f1", "f2", "f3" })
			GameLibrary.setGameValue("kakaoInvite." + fid, null);
		helper().onEnterInvite();
		// onEnterInvite stores each friend as name,flag,flag. The wait is for f1 only; f2's entry
		// is then read directly.
		waitFor("the friends", () -> "Jelly,1,1".equals(value("kakaoFriend.f1")));
		assertEquals("Berry,0,0", value("kakaoFriend.f2"));
		assertArrayEquals(icon, Files.readAllBytes(Paths.get(helper().getFacebookIcon("f1"))));
		// A friend without a picture address gets an empty path instead of a file.
		assertEquals("", helper().getFacebookIcon("f2"));
		assertEquals("Jelly", helper().getFBNameWithId("f1"));

		helper().inviteKakaoFriend("f2", false);
		helper().inviteKakaoFriend("f3", false); // blocks messages
		waitFor("the invites", () -> value("kakaoInvite.f2") != null && value("kakaoInvite.f3") != null);
		assertEquals("1", value("kakaoInvite.f2"));
		assertEquals("0", value("kakaoInvite.f3"));
		// After the successful invite to f2, the wait before messaging it again is long. f3, whose
		// invite failed, can be messaged at once (interval 0).
		assertTrue(helper().getSendMsgInterval("f2", 3) > 2591000);
		assertEquals(0, helper().getSendMsgInterval("f3", 3));

		helper().sendMsgtoKakaoFriend("f1", "", 1);
		waitFor("the life sent", () -> "1".equals(value("kakaoInvite.f1")));
		// The last message in the Kakao stub is the life sent to f1, and its image names the
		// send-life picture.
		JSONObject msg = Kakao.messages.get(Kakao.messages.size() - 1);
		assertEquals("f1", msg.optString("receiver_id"));
		assertEquals("kakao_sendlife.jpg", msg.optString("image"));
		assertTrue(helper().getSendMsgInterval("f1", 1) > 0);

		// f3 is now known to block messages, so this invite only shows a dialog and adds no
		// message; the count stays at 2.
		helper().inviteKakaoFriend("f3", true); // known to block: only told so
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, Kakao.messages.size());
	}

	@Test
	public void levelPostLogsInAndOpensTheStoryScreen() throws Exception {
		// With no account, the login at scene load fails, so the level post below has to log in
		// first.
		Kakao.setAccount(null, null, null); // no account at scene load: not logged in
		launch();
		assertFalse(helper().isFacebookLoggedIn());

		Kakao.setAccount("k1", "Nick", "");
		// Posting the passed level logs in and then starts the story screen for a result. waitFor
		// polls until that start is recorded.
		helper().publicFBPassLevel("3", "1200", 2);
		waitFor("the story screen", () -> shadowOf(running()).peekNextStartedActivityForResult() != null);
		assertTrue(helper().isFacebookLoggedIn());
		Intent intent = shadowOf(running()).getNextStartedActivityForResult().intent;
		// The story screen is built from the exact intent the game started, so it receives the
		// content and media extras the game put there.
		ActivityController<KakaoPostStoryActivity> story = Robolectric.buildActivity(KakaoPostStoryActivity.class, intent).setup();
		Activity screen = story.get();

		// While the stub reports logged out, the post fails: the screen must stay open and store
		// nothing.
		Kakao.setLoggedIn(false); // the post fails: the screen stays
		screen.findViewById(BasePostStoryActivity.ID_POST).performClick();
		idle();
		assertFalse(screen.isFinishing());
		assertEquals(0, Kakao.stories.size());

		Kakao.setLoggedIn(true);
		((CheckBox) screen.findViewById(BasePostStoryActivity.ID_PERMISSION)).setChecked(true);
		screen.findViewById(BasePostStoryActivity.ID_POST).performClick();
		idle();
		assertTrue(screen.isFinishing());
		JSONObject posted = Kakao.stories.get(0);
		assertEquals(((EditText) screen.findViewById(BasePostStoryActivity.ID_CONTENT)).getText().toString(), posted.optString("content"));
		assertTrue(posted.optBoolean("permission"));
		assertEquals("kakao_story.png?width=64&height=64", posted.optString("media_path")); // the shipped placeholder
	}

	@Test
	public void backKeyPostsRequestFourWhenLoggedIn() {
		launchLoggedIn();
		// The back key sends request 4 only while logged in: the count rises by one, then stays
		// the same once the stub is logged out.
		int posted = count("postRequest.4");
		running().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(posted + 1, count("postRequest.4"));
		Kakao.setLoggedIn(false);
		running().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(posted + 1, count("postRequest.4"));

		// the result of the story screen (here from the bonus post) reaches the Kakao helper
		helper().publicFBDailyBonus("100", 1, 100);
		// The daily-bonus post also starts the story screen, and its media path falls back to the
		// shipped kakao_story.png.
		Intent storyIntent = shadowOf(running()).getNextStartedActivityForResult().intent;
		assertEquals("kakao_story.png", storyIntent.getStringExtra(BasePostStoryActivity.EXTRA_MEDIA_PATH)); // bonus1_100.jpg ships nowhere
		// Feeding a cancelled result back to the activity shows that it is routed to the Kakao
		// helper, which logs the result code: 0 for RESULT_CANCELED.
		shadowOf(running()).receiveResult(storyIntent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("kakao story screen closed: 0")));
	}
}
