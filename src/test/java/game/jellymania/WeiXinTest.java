/*
 * Exercises the game's WeChat open, share and invite features against the WXAPIFactory stub, which
 * records registered app IDs, open calls and sent requests and returns a response set by the test.
 * A share is answered by answer, which builds the WXEntryActivity callback the way WeChat would.
 * Rewards are read back through gold once the GL thread has caught up, and through the latest
 * alert. WeChat counts as installed during each test and as uninstalled after it.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evsara.apphelper.SNSGameHelper;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import game.jellymania.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameLibrary;

public class WeiXinTest extends AppTest {

	@Before
	public void resetWeiXin() {
		// Installed by default; notInstalledPromptsDownload turns it off itself.
		WXAPIFactory.appInstalled = true;
		WXAPIFactory.registeredApps.clear();
		WXAPIFactory.sentRequests.clear();
		WXAPIFactory.openCount = 0;
		WXAPIFactory.setResponse(null);
	}

	@After
	public void uninstallWeiXin() {
		WXAPIFactory.appInstalled = false;
	}

	private SNSGameHelper start(int packageType) throws Exception {
		setMeta("PACKAGE_TYPE", packageType);
		launch();
		// Clears the gold value so rewards are counted from 0.
		GameLibrary.setGameValue("resource.1", null);
		return SNSGameHelper.getHelper();
	}

	/** WeChat hands a response to the app's callback activity, as it does after a share. */
	private void answer(int errCode) {
		WXAPIFactory.setResponse(new SendMessageToWX.Resp(errCode));
		// The callback activity reads the stub response and finishes itself at once; idling then
		// shows the reward alert.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int gold() throws Exception {
		// Waits up to 5 s for a GL task so gold written on that thread is visible.
		CountDownLatch done = new CountDownLatch(1);
		running().runOnGLThread(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		String v = GameLibrary.getGameValue("resource.1");
		return v == null ? 0 : Integer.parseInt(v);
	}

	private static String lastAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert exists or the latest one has been dismissed.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void openAndStatus() throws Exception {
		SNSGameHelper h = start(2);
		// The app registers its WeChat ID at launch.
		assertEquals("wxjellymania", WXAPIFactory.registeredApps.get(0));
		h.weixinOpen();
		assertEquals(1, WXAPIFactory.openCount);
		// Before any rewarded share the app is not connected and both counters are 0.
		assertFalse(h.isWeixinConnected());
		assertEquals(0, h.getWeixinInviteCount());
		assertEquals(0, h.getWeixinPublishNoteStatus());
	}

	@Test
	public void sharingSendsMessagesWithThumbs() throws Exception {
		SNSGameHelper h = start(4);
		h.publishFeedToFriendCircle();
		h.weixinPublishNote();
		h.weixinInviteFriends();
		h.weixinUnlimitLife();
		File img = new File(running().getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(img);
		// A 4x4 PNG gives the customer feed a real image file to send.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		h.publishWeiXinCustomerFeed(img.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, WXAPIFactory.sentRequests.size());
		// Scenes in call order: friend circle and note use 1, invite and unlimited life use 0, and
		// the customer feed uses 1.
		int[] scenes = { 1, 1, 0, 0, 1 };
		for (int i = 0; i < 5; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(i);
			assertEquals(scenes[i], req.scene);
			// The first four send a web page with a thumbnail; the customer feed sends the image
			// itself.
			if (i < 4) {
				assertNotNull(req.message.thumbData);
				assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://gameserver.example/share.php?"));
			} else {
				assertTrue(req.message.mediaObject instanceof WXImageObject);
			}
		}
		assertEquals("I am playing Jellies!", ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).message.title);
		assertEquals("Help me get unlimited lives!", ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(3)).message.description);
		// The unlimited-life link carries the sender's user ID.
		assertTrue(((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(3)).message.mediaObject).webpageUrl.endsWith("?from_uid=" + h.getCurrentUserID()));
	}

	@Test
	public void publishResponseGrantsConnectThenDailyOncePerDay() throws Exception {
		SNSGameHelper h = start(6);
		h.weixinPublishNote();
		answer(BaseResp.ErrCode.ERR_OK);
		// The first successful note grants 200 gold, connects, and sets the note status to 1.
		assertEquals(200, gold());
		assertEquals("Thanks for sharing! You got 200 gold.", lastAlert());
		assertTrue(h.isWeixinConnected());
		assertEquals(1, h.getWeixinPublishNoteStatus());

		// once connected, a note carries the gift and the level picture
		h.weixinPublishNote();
		SendMessageToWX.Req note = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1);
		assertEquals("Play Jellies and get 100 gold!", note.message.title);
		assertTrue(note.message.mediaObject instanceof WXImageObject);
		answer(BaseResp.ErrCode.ERR_OK);
		// A second note on the same day adds no gold and shows the already-rewarded alert.
		assertEquals(200, gold());
		assertEquals("You already got today's sharing prize.", lastAlert());
	}

	@Test
	public void inviteResponseCountsUpToFivePerDay() throws Exception {
		SNSGameHelper h = start(9);
		for (int i = 1; i <= 6; i++) {
			h.weixinInviteFriends();
			answer(BaseResp.ErrCode.ERR_OK);
			// Each invite adds 20 gold; after the second, 5 - 2 = 3 remain for the day.
			if (i == 2)
				assertEquals("Invite 2 sent, you got 20 gold. You can invite 3 more friends today.", lastAlert());
		}
		// The sixth invite is refused, so 5 invites give 5 * 20 = 100 gold.
		assertEquals(5 * 20, gold());
		assertEquals(5, h.getWeixinInviteCount());
		assertEquals("You already got today's sharing prize.", lastAlert());
	}

	@Test
	public void cancelledOrDeniedResponseGrantsNothing() throws Exception {
		SNSGameHelper h = start(2);
		h.weixinPublishNote();
		answer(BaseResp.ErrCode.ERR_USER_CANCEL);
		// A cancel shows nothing and a denial shows the failure alert; neither grants gold,
		// connects, or changes the note status.
		assertNull(lastAlert());
		answer(BaseResp.ErrCode.ERR_AUTH_DENIED);
		assertEquals("微信分享失败", lastAlert());
		assertEquals(0, gold());
		assertFalse(h.isWeixinConnected());
		assertEquals(0, h.getWeixinPublishNoteStatus());
	}

	@Test
	public void notInstalledPromptsDownload() throws Exception {
		SNSGameHelper h = start(2);
		WXAPIFactory.appInstalled = false;
		h.weixinInviteFriends();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is sent while WeChat is missing; confirming the prompt opens a view intent on
		// the WeChat site.
		assertTrue(WXAPIFactory.sentRequests.isEmpty());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(running().getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://weixin.qq.com", next.getDataString());
	}
}
