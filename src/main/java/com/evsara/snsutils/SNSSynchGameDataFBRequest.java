/*
 * Sends the game's Facebook save export together with the player's Facebook id. When the server
 * returns a different copy, the parsed game string is handed to the game on the GL thread.
 * sentData links start to onSuccess so that an echo of what was sent is ignored.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Syncs the game data kept under the player's Facebook id (synchGameDataFB.php): sends the game's
 * Facebook copy of its save (exportToString1); the server keeps the newer of it and its own and
 * answers {"success":1,"data":"<the kept copy>"}. When that is another copy, its game data goes to
 * the game (setGameDataFB).
 */
public class SNSSynchGameDataFBRequest extends AsyncHttpResponseHandler {

	/**
	 * Kept from start so onSuccess can tell whether the server returned the copy it was sent.
	 */
	private String sentData = null;

	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		sentData = mgr.getGameDataListener().exportToString1();
		// A null export means there is nothing to sync, so no request is sent and no callback
		// follows.
		if (sentData == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("fid", SNSFacebookHelper.getHelper().getFacebookUid());
		params.put("data", sentData);
		String urlpath = mgr.getGameServerURL() + "synchGameDataFB.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, this);
	}

	@Override
	public void onSuccess(String content) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			String data = new JSONObject(content).optString("data");
			// Empty or unchanged data means the server kept the copy that was sent, so nothing is
			// applied.
			if (data.length() > 0 && !data.equals(sentData)) {
				// A null result from parsing means the data gave no usable game string, and it is
				// dropped.
				final String gameStr = mgr.parseSaveStringFromData(data);
				if (gameStr != null) {
					// setGameDataFB is posted to the game's GL thread rather than called from this
					// response callback.
					mgr.getGameDataListener().runOnGLThread(new Runnable() {
						public void run() {
							mgr.getGameDataListener().setGameDataFB(gameStr);
						}
					});
				}
			}
		} catch (Exception e) {
			mgr.logErrorInfo("invalid response of synchGameDataFB: " + content);
			mgr.logException(e);
		}
	}

	@Override
	public void onFailure(Throwable e, String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request synchGameDataFB.php:" + content);
	}
}
