/*
 * Exercises the services SNSGameHelper gives the native game, namely save data, config files, IAP
 * items, stored settings, dialogs, links, local notifications, daily bonus, server notices, popup
 * offers and exit, with SNSConfigManager and GameServer on the other side. Each test seeds
 * GameServer if it needs to, calls start(), which launches the activity, keeps the helper and
 * config manager in h and mgr and clears dialog answers an earlier test left, then calls helper
 * methods and reads what reached the game through GameLibrary.getGameValue. clearServerAndNotices
 * also resets the notice controller's static list, count and index, because these otherwise
 * outlive a test. alert() reads the latest dialog after idling, and exitOf intercepts System.exit
 * so exit paths can be asserted.
 */
package game.jellymania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.evsara.apphelper.AppBaseActivity;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSStringUtil;

import java.io.File;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.GameLibrary;
import stubs.server.GameServer;

/** Issue 3: the game layer's services that the native game calls through SNSGameHelper. */
public class GameServicesTest extends AppTest {

	/**
	 * OTHER has the higher cnt (9 against 3) and more levels; "40" occurs only in OTHER, so
	 * replacing it with "41" changes the data after hashing and breaks the hash.
	 */
	private static final String GAME = "{\"furthestlevel\":[12,3],\"cnt\":3,\"stars\":[3,3,2,1,3,2,3]}";
	private static final String OTHER = "{\"furthestlevel\":[40,1],\"cnt\":9,\"stars\":[1,1,1,1,1,1,1,1]}";

	/**
	 * Both are set by start() and are null before it is called.
	 */
	private SNSGameHelper h;
	private SNSConfigManager mgr;

	@Before
	public void clearServerAndNotices() throws Exception {
		GameServer.clear();
		// the notice list is static state of the controller
		String notices = "com.evsara.snsutils.SNSPromotionViewController";
		// The fields are written by reflection, so the names must match the controller's static
		// fields exactly.
		setStatic(notices, "_promotionNoticeList", new JSONArray());
		setStatic(notices, "_promotionNewNoticeCount", 0);
		setStatic(notices, "_promotionCurrentNoticeIndex", 0);
	}

	private JellyMania start() {
		JellyMania act = launch();
		h = SNSGameHelper.getHelper();
		mgr = SNSConfigManager.getConfigManager();
		// Clearing the keys the dialog tests poll stops a value from an earlier test from
		// satisfying waitFor at once.
		for (String k : new String[] { "alertCallBack", "alert.7", "alert.8" })
			GameLibrary.setGameValue(k, null);
		return act;
	}

	private static String game(String key) {
		return GameLibrary.getGameValue(key);
	}

	private static int resource(int type) {
		String v = game("resource." + type);
		// A resource the game was never sent counts as 0, so before-and-after comparisons work
		// from a fresh start.
		return v == null ? 0 : Integer.parseInt(v);
	}

	private static AlertDialog alert() {
		// Idling first runs the main looper, so a dialog posted to it exists before the latest one
		// is taken.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	private Intent nextStarted(String what) {
		final Intent[] i = new Intent[1];
		// Polls until the activity has started an intent; the array keeps the intent out of the
		// lambda.
		waitFor(what, () -> (i[0] = shadowOf(running()).getNextStartedActivity()) != null);
		return i[0];
	}

	private String hashedSave(String gameData, int cnt) throws Exception {
		// The save wraps the game data with extInfo.cnt as a string; addHashToSaveData adds the
		// hash, so importFromString accepts it.
		return mgr.addHashToSaveData(new JSONObject().put("data", gameData)
				.put("extInfo", new JSONObject().put("cnt", "" + cnt)).toString());
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Shifts today by offset in the default time zone; day(2) is the date two days ahead, in
		// the format the task entries use.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static long sec(String day) throws Exception {
		// Midnight of that day in local time, in seconds since the epoch, the unit the game's
		// mission values use.
		return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000;
	}

	private static JSONObject task(int id, int from, int to, String sub, String period, int hours) throws Exception {
		// Every field of a task entry is a string, the hours included.
		return new JSONObject().put("ID", "" + id).put("startTime", day(from)).put("endTime", day(to))
				.put("subID", sub).put("periodType", period).put("durationHour", "" + hours);
	}

	// ---- 1. save data

	@Test
	public void saveGameIsLoadedBackAtTheNextStart() throws Exception {
		start();
		GameLibrary.setGameValue("gameData", GAME);
		h.setExtraInfo("gift", "g1");
		// saveGame reads gameData from the game and writes it hashed to the local file that
		// loadSaveFileData returns.
		h.saveGame();
		String saved = h.loadSaveFileData();
		assertTrue(mgr.verifySaveDataWithHash(saved));
		assertEquals(saved, h.exportToString());
		assertEquals(GAME, h.parseSaveStringFromData(saved));
		assertEquals(2, h.getUserDataCnt());

		// The activity is destroyed and the program reset, so the next start must read the game
		// data and extra info back from the file.
		game.pause().stop().destroy();
		GameLibrary.setGameValue("gameData", null);
		resetProgram();
		start();
		assertEquals(GAME, game("gameData"));
		assertEquals("g1", h.getExtraInfo("gift"));

		// a whole save from the game is hashed as it is written
		h.saveGame(new JSONObject().put("data", OTHER).put("extInfo", new JSONObject().put("cnt", "7")).toString());
		assertTrue(mgr.verifySaveDataWithHash(h.loadSaveFileData()));
		// the loaded save is kept until the game takes it once
		h.loadSaveData();
		// loadSaveData keeps the data back: the game has none until setGameDataStr hands it over,
		// which returns true once and false after that.
		assertNull(game("gameData"));
		assertTrue(h.setGameDataStr(null));
		assertEquals(OTHER, game("gameData"));
		assertFalse(h.setGameDataStr(null));
		// The count now comes from the extInfo cnt of "7" in the save written above.
		assertEquals(7, h.getUserDataCnt());
		// A save hashed with hashedSave is accepted, and loadGameData then sends its GAME data to
		// the game.
		assertTrue(h.importFromString(hashedSave(GAME, 4)));
		h.loadGameData();
		assertEquals(GAME, game("gameData"));
	}

	@Test
	public void saveWhoseHashFailsIsNotLoaded() throws Exception {
		start();
		String save = hashedSave(OTHER, 7);
		// The save is edited after hashing, so the hash check fails and loadGameData sends no data
		// to the game.
		h.importFromString(save.replace("40", "41"));
		h.setExtraInfo("cnt", "2");
		h.loadGameData();
		assertNull(game("gameData"));
		// The cnt set after the rejected import stays in place.
		assertEquals(2, h.getExtraInfoInt("cnt"));
		assertNull(h.parseSaveStringFromData(save.replace("40", "41")));
	}

	@Test
	public void gameDataWithoutLevelsIsNotSaved() throws Exception {
		start();
		// A furthestlevel with one entry fails, and so do stars without any furthestlevel.
		assertFalse(h.isGameDataValid("{\"furthestlevel\":[1]}"));
		assertFalse(h.isGameDataValid("{\"stars\":[1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1]}"));
		GameLibrary.setGameValue("gameData", "{\"stars\":[1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1]}");
		// Invalid data writes no local save file.
		h.saveGame();
		assertNull(mgr.getSaveDataFromLocalFile());
	}

	@Test
	public void gameDataCountIsComparedWithTheLocalSave() throws Exception {
		start();
		String newer = mgr.addHashToSaveData(new JSONObject().put("data", OTHER).toString());
		// With no local save any valid save counts as newer.
		assertTrue(h.isGameDataCNTBigThenSaveData(newer)); // no local save
		h.importFromString(mgr.addHashToSaveData(new JSONObject().put("data", GAME).toString()));
		assertTrue(h.isGameDataCNTBigThenSaveData(newer)); // 9 > 3
		assertFalse(h.isGameDataCNTBigThenSaveData(mgr.addHashToSaveData(new JSONObject().put("data", GAME).toString())));
		// A save whose hash fails counts as not newer, even with the higher cnt.
		assertFalse(h.isGameDataCNTBigThenSaveData(newer.replace("40", "41")));
	}

	// ---- 2. config files

	@Test
	public void configFilesReachTheGame() throws Exception {
		// Task 901 runs from yesterday to two days ahead for every sub app, so the game receives
		// its end day in seconds as mission.901.
		GameServer.putItem("item_tasklist_new", new JSONArray().put(task(901, -1, 2, "all", "", 0)).toString());
		GameServer.putItem("item_remotefiles", new JSONObject().put("item_remotefiles", new JSONArray()
				.put(new JSONObject().put("ID", "1").put("RemoteFile", "machine1.zip").put("FormatVer", "2"))).toString());
		start();
		JSONArray golds = new JSONObject(game("goldsAmount")).getJSONArray("iapitemlist");
		// The default list has four items, the first with a quantity of 10.
		assertEquals(4, golds.length());
		assertEquals("10", golds.getJSONObject(0).getString("Quantity"));
		assertEquals(String.valueOf(sec(day(2))), game("mission.901"));

		// The check is made again only after both files exist under getRemoteFilePath.
		assertFalse(h.isRemoteFileExists("machine1.dat"));
		new File(h.getRemoteFilePath("machine1.dat")).createNewFile();
		new File(h.getRemoteFilePath("machine1.zip")).createNewFile();
		assertTrue(h.isRemoteFileExists("machine1.dat"));
	}

	@Test
	public void tasksAreSetByTimeWindowAndSubApp() throws Exception {
		// With sub app 61: 911 lists 61 and is set, 912 does not, and 913 ended yesterday.
		GameServer.putItem("item_tasklist_new", new JSONArray().put(task(911, -1, 2, "20,61", "", 0))
				.put(task(912, -1, 2, "20,30", "", 0)).put(task(913, -10, -1, "61", "", 0))
				.put(task(914, -8, 30, "all", "week", 48)).put(task(915, -10, 30, "all", "week", 48))
				.put(task(916, -40, 30, "all", "month", 0)).toString());
		start();
		assertEquals("61", mgr.getSubAppID());
		assertEquals(String.valueOf(sec(day(2))), game("mission.911"));
		assertNull(game("mission.912"));
		assertNull(game("mission.913"));
		// a week's task runs durationHour from the start of its week
		assertEquals(String.valueOf(sec(day(-8)) + 9 * 86400), game("mission.914"));
		// Task 915 started 10 days ago; its current week started 3 days ago and its 48 hours ended
		// yesterday, so it is not set.
		assertNull(game("mission.915"));
		// Task 916's months are counted here as 30 days: the current one started 10 days ago and,
		// with 0 hours, lasts the whole period, ending 20 days ahead, that is start + 60 days.
		assertEquals(String.valueOf(sec(day(-40)) + 60 * 86400), game("mission.916"));
	}

	@Test
	public void iapListFollowsThePlatform() throws Exception {
		// PACKAGE_TYPE 2 selects platform 2, whose item list, names, descriptions and prices
		// differ from the default list.
		setMeta("PACKAGE_TYPE", 2);
		start();
		assertEquals(2, SNSConfigManager.PLATFORM_CURRENT);
		assertTrue(game("goldsAmount").contains("宝石1"));
		assertEquals("10个金币", h.getIAPItemShowName("宝石1"));
		assertEquals("宝石可以购买道具", h.getIAPItemDes("宝石1"));
		assertEquals("6.0", h.getIAPItemPriceString("宝石1"));
		// getIAPItemType takes the name prefix, here the prefix of the item above.
		assertEquals(1, h.getIAPItemType("宝石"));
	}

	// ---- 3. IAP item data

	@Test
	public void iapItemData() throws Exception {
		start();
		List<String> ids = h.getIAPItemIDList();
		assertEquals(4, ids.size());
		assertTrue(ids.contains("lives1"));
		assertEquals(4, new JSONObject(h.getIAPItemIDText()).getJSONArray("iapitemlist").length());
		assertEquals("gold", h.getIAPItemName("gold5"));
		assertEquals("lives", h.getIAPItemName("lives1"));
		// Items with no show name or description give empty strings, not null.
		assertEquals("", h.getIAPItemShowName("gold5"));
		assertEquals("", h.getIAPItemDes("gold5"));
		assertEquals("$4.99", h.getIAPItemPrice("gold5"));
		// The price "$4.99" becomes 5 as an int and "5.0" as a string.
		assertEquals(5, h.getIAPItemPriceInt("gold5"));
		assertEquals("5.0", h.getIAPItemPriceString("gold5"));
		assertEquals(130, h.getIAPItemCount("gold10"));
		assertEquals(1, h.getIAPItemType("gold"));
		assertEquals(2, h.getIAPItemType("beans"));
		assertEquals(0, h.getIAPItemType("lives"));
		assertEquals("2", h.getIAPItems().getJSONObject("lives1").getString("Price"));
		assertEquals(0, h.getIAPCoinCount(5));
		assertEquals(0, h.getIAPLeafCount(5));
		// getPluralWord turns "life" into "lives" for counts above 1 and leaves the word given
		// unchanged.
		assertEquals("lives", SNSStringUtil.getPluralWord("life", 5));
		assertEquals("life", SNSStringUtil.getPluralWord("life", 1));
		assertEquals("宝石", SNSStringUtil.getPluralWord("宝石", 5));
	}

	// ---- 4. extra info and defaults

	@Test
	public void extraInfoDefaultsAndQueries() throws Exception {
		JellyMania act = start();
		h.setExtraInfo("k", "v");
		h.setExtraInfoInt("n", 3);
		h.setExtraInfoString("s", "x");
		assertEquals("v", h.getExtraInfo("k"));
		assertEquals(3, h.getExtraInfoInt("n"));
		assertEquals("x", h.getExtraInfoString("s"));
		h.setNSDefaultInt("a", 4);
		h.setNSDefaultString("b", "y");
		assertEquals(4, h.getNSDefaultInt("a"));
		assertEquals("y", h.getNSDefaultString("b"));
		h.setConfigInt("c", 5);
		assertEquals(5, h.getConfigInt("c"));
		assertEquals("5", h.getConfigString("c"));
		assertEquals("Yes", h.getLocalizedString("prompt_yes"));
		// An unknown key returns the key itself.
		assertEquals("no_such_key", h.getLocalizedString("no_such_key"));

		assertEquals("61", h.getGameConfigParam(2));
		assertEquals("jellymania", h.getGameConfigParam(3));
		assertEquals("1", h.getGameConfigParam(4));
		assertEquals("jellymania", h.getGameConfigParam(5));
		assertEquals("0", h.getGameConfigParam(6));
		assertEquals("jellymania", h.readManifestMeta("APP_KEYWORD"));
		assertEquals(1, h.getTopFarmCurAPIVersion());

		assertEquals(act.getResources().getDisplayMetrics().widthPixels, h.getDeviceWidth());
		assertEquals(act.getResources().getDisplayMetrics().heightPixels, h.getDeviceHeight());
		assertEquals(Build.MODEL, h.getDeviceModel());
		assertEquals("en", h.getLanguageCode());
		assertEquals("en", h.getLanguagePath());
		assertNotNull(h.getApkPath());
		// getCurrentTime is in seconds; up to 2 seconds are allowed between the two reads.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - h.getCurrentTime()) <= 2);
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), h.getCurrentHour());
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), h.getTodayDate());
		// Single-digit month, day and hour are accepted, and the result matches the zero-padded
		// form parsed with the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05").getTime() / 1000,
				h.convertStringDateTo1970Sec("2020-1-2 3:04:05"));
		// An unparseable date gives 0.
		assertEquals(0, h.convertStringDateTo1970Sec("soon"));

		// The expected value is HmacMD5 over "1" then "2", in lowercase hex: the parameters go in
		// key order (a before b), although the JSON lists b first.
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec("key".getBytes(), "HmacMD5"));
		mac.update("1".getBytes());
		mac.update("2".getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal())
			hex.append(String.format("%02x", b));
		assertEquals(hex.toString(), h.httpParametersEncode("key", "{\"b\":\"2\",\"a\":\"1\"}"));
	}

	// ---- 5. dialogs

	@Test
	public void alertsAnswerTheGame() throws Exception {
		start();
		// The last argument is the id under which the answer reaches the game.
		h.showAlert("Title", "Buy?", "Yes", "No", 7);
		AlertDialog d = alert();
		// "Yes" sits on the negative button, and clicking it sends "1"; the neutral button sends
		// "0".
		assertEquals("Yes", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		waitFor("alertCallback", () -> "1".equals(game("alert.7")));
		h.showAlert("Title", "Buy?", "Yes", "No", 8);
		click(alert(), DialogInterface.BUTTON_NEUTRAL);
		waitFor("alertCallback", () -> "0".equals(game("alert.8")));

		// With an input field the typed text follows the answer: "1,Ann" in alertCallBack.
		h.showAlert1("Your name?", "Title", "OK", "Cancel", true);
		d = alert();
		((EditText) shadowOf(d).getView()).setText("Ann");
		click(d, DialogInterface.BUTTON_NEUTRAL);
		waitFor("alertCallBackNative", () -> "1,Ann".equals(game("alertCallBack")));

		h.showDialog("Note", "Hello");
		assertEquals("Hello", shadowOf(alert()).getMessage().toString());
	}

	// ---- 6. web and links

	@Test
	public void webDialogClosesByItsHeader() throws Exception {
		start();
		h.showWeb("http://gameserver.example/news.html");
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog's layout has the close button as child 0 and the web view as child 1;
		// clicking the button closes the dialog.
		ViewGroup page = (ViewGroup) d.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) page.getChildAt(0);
		WebView web = (WebView) layout.getChildAt(1);
		assertEquals("http://gameserver.example/news.html", shadowOf(web).getLastLoadedUrl());
		((Button) layout.getChildAt(0)).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void linksStartTheirIntents() throws Exception {
		start();
		// Drains the intents started while launching, so nextStarted sees only those the following
		// calls start.
		while (shadowOf(running()).getNextStartedActivity() != null)
			;
		h.openURL("http://gameserver.example/page");
		assertEquals("http://gameserver.example/page", nextStarted("openURL").getDataString());
		h.openDownloadLink();
		assertEquals("market://details?id=game.jellymania", nextStarted("download link").getDataString());
		h.toRateIt();
		assertEquals("market://details?id=game.jellymania", nextStarted("rate link").getDataString());
		h.showRatingHint();
		click(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=game.jellymania", nextStarted("rating hint").getDataString());
		h.writeEmailToSupport();
		Intent mail = nextStarted("support mail");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@gameserver.example", mail.getDataString());
		// The support mail's body carries the current user id.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User ID: " + mgr.getCurrentUserID()));

		h.setlastRateTime();
		idle();
		// setlastRateTime stores the current time in seconds under kLastRateTime, which
		// getLastRateTime returns.
		assertTrue(Math.abs(mgr.getNSDefaultInt("kLastRateTime") - h.getCurrentTime()) <= 2);
		assertTrue(Math.abs(h.getLastRateTime() - h.getCurrentTime()) <= 2);
	}

	// ---- 7. local notifications

	@Test
	public void notesPostNotificationsWhenTheirAlarmsFire() throws Exception {
		JellyMania act = start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		h.freeSpinNote();
		h.clockRewardNote();
		h.festivalNote();
		h.livesRefillNote(600);
		idle();
		// Each of the four calls schedules one alarm.
		assertEquals(4, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm lives = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("id", 0) == 2)
				lives = a;
		assertTrue(Math.abs(lives.triggerAtTime - System.currentTimeMillis() - 600000) < 3000);
		alarms.fireAlarm(lives);
		idle();
		// Firing the alarm posts notification 2 with the refill text, and cancelPush(2) removes
		// it.
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("Lives have been refilled. Come on! Let's play!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		running().cancelPush(2);
		assertNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void freeSpinNoteIsDueAtEightAndReplacesItsAlarm() throws Exception {
		JellyMania act = start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		h.freeSpinNote();
		h.freeSpinNote();
		// A second call replaces the alarm instead of adding one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		Calendar eight = Calendar.getInstance();
		eight.set(Calendar.HOUR_OF_DAY, 8);
		eight.set(Calendar.MINUTE, 0);
		eight.set(Calendar.SECOND, 0);
		// The alarm is due at 8:00 today, or at 8:00 tomorrow once that time has passed.
		if (eight.getTimeInMillis() < System.currentTimeMillis())
			eight.add(Calendar.DAY_OF_MONTH, 1);
		assertTrue(Math.abs(alarms.getNextScheduledAlarm().triggerAtTime - eight.getTimeInMillis()) < 3000);
	}

	// ---- 8. daily bonus

	@Test
	public void dailyBonusIsGrantedOnceADay() throws Exception {
		start();
		int coins = resource(1);
		// The first check of the day shows the 500-coin bonus, and the positive button adds it to
		// resource 1.
		assertTrue(h.checkDailyBonus());
		AlertDialog d = alert();
		assertTrue(shadowOf(d).getMessage().toString().contains("500 bonus coins"));
		click(d, DialogInterface.BUTTON_POSITIVE);
		waitFor("the bonus", () -> resource(1) == coins + 500);
		assertFalse(h.checkDailyBonus());
		// A second check the same day returns false, and the latest dialog stays the same one.
		assertSame(d, alert());
	}

	@Test
	public void dailyBonusGrowsWithPaymentsOnANewDay() throws Exception {
		start();
		h.checkDailyBonus();
		// Moving the stored bonus date back makes this a new day; with totalPay 4900 the bonus
		// becomes 3000 coins and the date is set back to today.
		h.setExtraInfoInt("kSlotDailyBonusDate", 20000101);
		h.setExtraInfoInt("totalPay", 4900);
		assertTrue(h.checkDailyBonus());
		assertTrue(shadowOf(alert()).getMessage().toString().contains("3000 bonus coins"));
		assertEquals(h.getTodayDate(), h.getExtraInfoInt("kSlotDailyBonusDate"));
	}

	// ---- 9. in-game notice

	@Test
	public void noticeFromServerGivesItsPrize() throws Exception {
		// The notice is saved to notice.plist and shown at start; accepting it adds 100 coins and
		// reports noticeID 5 with action "2".
		GameServer.addNotice(new JSONObject().put("id", 5).put("noticeVer", 1).put("title", "News")
				.put("message", "Free gold for you").put("prizeGold", 100));
		start();
		int coins = resource(1);
		assertTrue(new File(mgr.getDocumentRootPath(), "notice.plist").exists());
		AlertDialog d = alert();
		assertEquals("Free gold for you", shadowOf(d).getMessage().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		waitFor("the notice prize", () -> resource(1) == coins + 100);
		waitFor("the notice report", () -> GameServer.noticeReports().size() == 1);
		Map<String, String> report = GameServer.noticeReports().get(0);
		assertEquals("5", report.get("noticeID"));
		assertEquals("2", report.get("action"));
	}

	@Test
	public void noticeIsShownOnceAndAnExpiredOneNever() throws Exception {
		// Notice 6 has already ended and is never shown, so notice 7 is the one displayed.
		GameServer.addNotice(new JSONObject().put("id", 6).put("noticeVer", 1).put("message", "Old").put("endTime", "2000-01-01"));
		GameServer.addNotice(new JSONObject().put("id", 7).put("noticeVer", 1).put("message", "New").put("prizeGold", 100));
		start();
		int coins = resource(1);
		AlertDialog d = alert();
		assertEquals("New", shadowOf(d).getMessage().toString());
		// Declining gives no prize and sends no report, and showInGameNotice does not show the
		// notice again.
		click(d, DialogInterface.BUTTON_NEGATIVE);
		mgr.showInGameNotice();
		assertSame(d, alert());
		assertEquals(coins, resource(1));
		assertTrue(GameServer.noticeReports().isEmpty());
	}

	@Test
	public void noticeWithAnAppSchemeHoldsItsWholePrizeBack() throws Exception {
		GameServer.addNotice(new JSONObject().put("id", 8).put("noticeVer", 1).put("message", "Get the app")
				.put("prizeGold", 100).put("prizeExp", 30).put("setLevel", 5).put("urlScheme", "com.example.app"));
		start();
		int coins = resource(1), exp = resource(3), level = resource(4);
		click(alert(), DialogInterface.BUTTON_POSITIVE);
		// With a urlScheme, accepting stores prizeNotice-8 and holds back gold, exp and level.
		assertNotNull(mgr.getNSDefaultValue("prizeNotice-8"));
		CountDownLatch done = new CountDownLatch(1);
		// The latch gives the GL thread up to five seconds to run a task posted after the click,
		// before the resources are compared.
		running().runOnGLThread(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(coins, resource(1));
		assertEquals(exp, resource(3));
		assertEquals(level, resource(4));
	}

	// ---- 10. popup offers

	@Test
	public void popupOffersOfAbsentPluginsDoNothing() throws Exception {
		// The server status sets the list that the spin-5 offer reads from the config.
		GameServer.setStatus("kPopupOfferSpin5List", "sponsorpay,aarki,metaps");
		start();
		assertEquals("sponsorpay,aarki,metaps", mgr.getConfigValue("kPopupOfferSpin5List"));
		// Three type names return true and the last false, even though no plugin is present.
		assertTrue(h.showPopupOfferOfType("applovin"));
		assertTrue(h.showPopupOfferOfType("sponsorpay"));
		assertTrue(h.showPopupOfferOfType("metaps"));
		assertFalse(h.showPopupOfferOfType("getjarWall"));
		h.showSpin5PopupOffer();
		h.showFreeGamesOffer();
		h.showRandomPopupOffer();
		idle();
		// After the offer calls, today's date is stored under kChartboostPopTime.
		assertEquals(h.getTodayDate(), mgr.getNSDefaultInt("kChartboostPopTime"));
	}

	// ---- 11. exit

	@Test
	public void backKeyPromptsAndYesExits() throws Exception {
		JellyMania act = start();
		h.keyBackClickedInRootLayer();
		AlertDialog d = alert();
		assertEquals("Are you sure you want to quit?", shadowOf(d).getMessage().toString());
		// Yes finishes the activity, sets s_willExit, kills the process and calls System.exit,
		// which exitOf catches.
		assertNotNull(exitOf(() -> click(d, DialogInterface.BUTTON_POSITIVE)));
		assertTrue(act.isFinishing());
		assertTrue(AppBaseActivity.s_willExit);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void exitPromptUploadsTheSaveAndNoKeepsPlaying() throws Exception {
		JellyMania act = start();
		GameLibrary.setGameValue("gameData", GAME);
		// Pressing back on the activity also uploads the local save; the server keeps it for the
		// current user as element 1.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = alert();
		waitFor("the uploaded save", () -> GameServer.save(mgr.getCurrentUserID()) != null);
		assertEquals(mgr.getSaveDataFromLocalFile(), GameServer.save(mgr.getCurrentUserID())[1]);
		// No leaves the activity running and s_willExit unset.
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(act.isFinishing());
		assertFalse(AppBaseActivity.s_willExit);
	}

	@Test
	public void exitAndExitGameEndTheProcess() throws Exception {
		start();
		String destroyed = game("destroyed");
		// exitGame changes the game's destroyed value before exiting; exit also finishes the
		// activity.
		assertNotNull(exitOf(() -> h.exitGame()));
		assertNotEquals(destroyed, game("destroyed"));
		assertNotNull(exitOf(() -> h.exit()));
		assertTrue(running().isFinishing());
	}

	/** Runs r with System.exit intercepted; returns the exit it stopped, null when none. */
	private static SecurityException exitOf(Runnable r) {
		SecurityManager prev = System.getSecurityManager();
		// Every other permission check passes; only checkExit throws, which turns System.exit into
		// an exception the test can catch.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			idle();
		} catch (RuntimeException e) {
			// The exit may come back wrapped in another exception, so the whole cause chain is
			// searched; any other exception is rethrown.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof SecurityException)
					return (SecurityException) t;
			throw e;
		} finally {
			// The previous manager is restored even when r throws, so later tests can exit
			// normally.
			System.setSecurityManager(prev);
		}
		// Null means r ran and the looper idled without calling System.exit.
		return null;
	}
}
