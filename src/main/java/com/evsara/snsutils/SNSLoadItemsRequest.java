/*
 * Posts the user id, sub-app id and client version to loadItems.php. Each entry of the answer's
 * items object is written, with the hash added, to a file of that name in the config path. load
 * takes two callbacks: loaded runs only if at least one file was written, and done runs from
 * onFinish after success or failure. start passes only loaded, which moves to the GL thread before
 * calling updateConfigUI.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Loads the game's item files (the task list item_tasklist_new, the remote file list
 * item_remotefiles, ...) from the game server (loadItems.php) into the config folder, hashed as
 * SNSConfigManager.readHashedSaveData reads them. The answer is
 * {"success":1,"items":{"<file name>":"<text>",...}}. The game reads them when it loads its config
 * files.
 */
public class SNSLoadItemsRequest {

	private static SNSLoadItemsRequest sRequest = null;

	public static SNSLoadItemsRequest getSNSLoadItemsRequest() {
		if (sRequest == null) {
			sRequest = new SNSLoadItemsRequest();
		}
		return sRequest;
	}

	/**
	 * Loads the item files; when some came, the game is told to update its config UI.
	 */
	public void start(final SNSGameDataListener listener) {
		load(new Runnable() {
			public void run() {
				listener.runOnGLThread(new Runnable() {
					public void run() {
						listener.updateConfigUI();
					}
				});
			}
		}, null);
	}

	/**
	 * Runs loaded once files have been stored, and done (where given) when the request has ended,
	 * whatever its outcome.
	 */
	void load(final Runnable loaded, final Runnable done) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("subID", mgr.getSubAppID());
		params.put("clientVer", mgr.getPackageVersion());
		String urlpath = mgr.getGameServerURL() + "loadItems.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Zero stored files skips loaded. That happens with no items object, an unparsable
				// answer, or every write failing.
				if (storeItems(content) > 0 && loaded != null) {
					loaded.run();
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				SNSConfigManager.getConfigManager().logErrorInfo("Failed to request loadItems.php:" + content);
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so done is the hook for a caller that
				// must continue either way.
				if (done != null) {
					done.run();
				}
			}
		});
	}

	/** Stores the answer's files; returns how many. */
	private int storeItems(String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int count = 0;
		try {
			JSONObject items = new JSONObject(content).optJSONObject("items");
			if (items != null) {
				for (Iterator<String> it = items.keys(); it.hasNext();) {
					String name = it.next();
					// The entry name is appended as given, so item_tasklist_new becomes
					// <configPath>/item_tasklist_new.
					String path = mgr.getConfigPath() + "/" + name;
					// Only writes that return true are counted, and a failed write does not stop
					// the remaining entries.
					if (SNSFileUtil.writeTextToFile(path, mgr.addHashToSaveData(items.optString(name)))) {
						count++;
					}
				}
			}
		} catch (Exception e) {
			mgr.logErrorInfo("invalid response of loadItems: " + content);
			mgr.logException(e);
		}
		// Logged on every path, including 0 after a parse error.
		mgr.logErrorInfo("items loaded:" + count);
		return count;
	}
}
