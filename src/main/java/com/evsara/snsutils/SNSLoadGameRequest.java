/*
 * Runs as one step of SNSServerHelper's load chain. start posts the user id and client version.
 * Every outcome then ends in loadFinished so the chain always goes on: a stored save, a rejected
 * answer, a parse or write error, or an HTTP failure.
 */
package com.evsara.snsutils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The start's save step: loads the user's save from the game server (loadGame.php) into the local
 * save file (save.dat), then goes on with SNSServerHelper's load chain, also when it fails. The
 * answer is {"success":1,"saveID":n,"data":"<hashed save>"}; a save whose hash does not verify is
 * not taken.
 */
public class SNSLoadGameRequest extends AsyncHttpResponseHandler {

	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("clientVer", mgr.getPackageVersion());
		String urlpath = mgr.getGameServerURL() + "loadGame.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, this);
	}

	@Override
	public void onSuccess(String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			JSONObject obj = new JSONObject(content);
			String data = obj.optString("data");
			// Nothing is written unless success is 1 and the hash verifies, so a bad answer leaves
			// the existing local save untouched.
			if (obj.optInt("success") != 1 || !mgr.verifySaveDataWithHash(data)) {
				mgr.logErrorInfo("no valid remote save: " + content);
			} else {
				// MODE_PRIVATE replaces any existing save.dat, and the data is written exactly as
				// received.
				OutputStream out = mgr.getContext().openFileOutput("save.dat", Context.MODE_PRIVATE);
				SNSFileUtil.writeTextToOutputStream(out, data);
				out.close();
				mgr.logErrorInfo("remote save loaded, saveID:" + obj.optInt("saveID"));
			}
		} catch (Exception e) {
			mgr.logErrorInfo("failed to load the remote save: " + content);
			mgr.logException(e);
		}
		// Placed after the try block so that an exception in parsing or writing still moves the
		// chain on.
		SNSServerHelper.getHelper().loadFinished();
	}

	@Override
	public void onFailure(Throwable e, String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request loadGame.php:" + content);
		SNSServerHelper.getHelper().loadFinished();
	}
}
