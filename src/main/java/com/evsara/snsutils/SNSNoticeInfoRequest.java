/*
 * Fetches the server's notices for the current user, sub-app, device language and client version,
 * and merges the new or changed ones into the notice.plist JSON array on disk; separately, it
 * posts the player's action on a notice. The singleton holds no state of its own: the state lives
 * in SNSConfigManager's config values, the file and SNSPromotionViewController's in-memory list.
 * In load, the response handler runs addNotices on success and then always runs the caller's done
 * callback from onFinish.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's in-game notices: loads them (getNotice.php, answer
 * {"success":1,"notices":[{"id":..,"noticeVer":..,"title":..,"message":..,"action":..,...}]}) into
 * the notice list file that SNSPromotionViewController keeps (notice.plist), and reports what the
 * player did with a notice (reportNotice.php).
 */
public class SNSNoticeInfoRequest {

	private static SNSNoticeInfoRequest sRequest = null;

	public static SNSNoticeInfoRequest getSNSNoticeInfoRequest() {
		// Lazily created on first call, and the same instance is returned afterwards.
		if (sRequest == null) {
			sRequest = new SNSNoticeInfoRequest();
		}
		return sRequest;
	}

	/**
	 * Loads the notices; done runs when the request has ended, whatever its outcome.
	 */
	void load(final Runnable done) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("subID", mgr.getSubAppID());
		params.put("lang", SNSMiscUtil.getDeviceLanguage());
		params.put("clientVer", mgr.getPackageVersion());
		String urlpath = mgr.getGameServerURL() + "getNotice.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					// A missing or non-array notices field leaves the file untouched, while
					// unparseable JSON goes to the catch below and is only logged.
					JSONArray notices = new JSONObject(content).optJSONArray("notices");
					if (notices != null) {
						addNotices(notices);
					}
				} catch (Exception e) {
					// This catch also takes exceptions thrown from addNotices, such as an
					// unparseable notice.plist, so a bad file only produces this log line.
					SNSConfigManager.getConfigManager().logErrorInfo("invalid response of getNotice: " + content);
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				SNSConfigManager.getConfigManager().logErrorInfo("Failed to request getNotice.php:" + content);
			}

			@Override
			public void onFinish() {
				// onFinish follows either onSuccess or onFailure, so done runs whatever the
				// outcome.
				done.run();
			}
		});
	}

	/**
	 * Puts each valid notice that is not in the list yet (in this version, kept as config value
	 * noticeVer-<id> as SNSPromotionViewController.addNotice keeps it; for an auto_update notice the
	 * day) into notice.plist as new, in place of one with its id. SNSPromotionViewController reads
	 * the file when the notices are first shown; where its list is already filled, the notice goes
	 * to it too.
	 */
	private void addNotices(JSONArray notices) throws Exception {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSPromotionViewController controller = SNSPromotionViewController.getController();
		String path = mgr.getDocumentRootPath() + "/notice.plist";
		// Stays empty when the file is missing or empty, so the write at the end builds the file
		// from the fetched notices alone.
		JSONArray list = new JSONArray();
		if (new File(path).exists()) {
			String text = SNSFileUtil.readTextFromFile(path);
			if (text != null && text.length() > 0) {
				list = new JSONArray(text);
			}
		}
		// Sampled once before the loop: with a filled controller list, new notices go to the
		// controller, whose addNotice records the version itself; otherwise the version is
		// recorded here.
		boolean inMemory = controller.getNoticeCount() > 0;
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.optJSONObject(i);
			// isNoticeValid returns 0 for a usable notice, and any other code skips it.
			if (mgr.isNoticeValid(notice) != 0) {
				continue;
			}
			int id = notice.optInt("id");
			String key = String.format("noticeVer-%d", id);
			// An auto_update notice uses today's date as its version, so it counts as new once per
			// day. For example, a notice with noticeVer 3 whose stored value is 3 is skipped, but
			// with a stored value of 2 it is added again.
			int ver = notice.optInt("auto_update") == 1 ? mgr.getTodayDate() : notice.optInt("noticeVer");
			// The null check separates a never-seen id from one stored with value 0, so a first
			// notice with version 0 is still added.
			if (mgr.getConfigValue(key) != null && mgr.getConfigInt(key) == ver) {
				continue;
			}
			if (inMemory) {
				controller.addNotice(notice);
			} else {
				mgr.setConfigValue(key, ver);
			}
			// Replaces the entry with the same id, or appends when none matches. Id 0 never
			// matches, so notices without an id always append, and if ids repeat in the file the
			// last match wins.
			int at = list.length();
			for (int j = 0; j < list.length(); j++) {
				if (id != 0 && list.optJSONObject(j).optInt("id") == id) {
					at = j;
				}
			}
			list.put(at, notice);
		}
		// The whole file is rewritten on every successful load, even when no notice was added.
		SNSFileUtil.writeTextToFile(path, list.toString());
	}

	/**
	 * Reports the player's action on a notice, e.g. "2" for a click of its button.
	 */
	public void reportNoticeRequest(String noticeID, String action) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("noticeID", noticeID);
		params.put("action", action);
		String urlpath = mgr.getGameServerURL() + "reportNotice.php";
		mgr.logErrorInfo("request url:" + urlpath);
		// The report is sent without waiting: success is ignored and a failure is only logged.
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String content) {
				SNSConfigManager.getConfigManager().logErrorInfo("notice report failed, response:" + content);
			}
		});
	}
}
