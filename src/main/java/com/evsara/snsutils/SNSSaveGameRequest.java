/*
 * Posts the local save once per start call and, through its own handler callbacks, records the
 * date of a successful upload in the config. Refusals and transport failures are only logged.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Uploads the local save (save.dat as stored, with its hash) to the game server (saveGame.php)
 * under its save id (SNSConfigManager.getSaveID). The answer is {"success":1,"saveID":n}; on
 * success the day of the upload is kept in the config value kLastUploadSaveDate.
 */
public class SNSSaveGameRequest extends AsyncHttpResponseHandler {

	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String data = mgr.getSaveDataFromLocalFile();
		// With no local save, no request is made at all, so none of the callbacks run.
		if (data == null) {
			mgr.logErrorInfo("no save data to upload");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userID", mgr.getCurrentUserID());
		params.put("saveID", String.valueOf(mgr.getSaveID()));
		params.put("clientVer", mgr.getPackageVersion());
		params.put("data", data);
		String urlpath = mgr.getGameServerURL() + "saveGame.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, this);
	}

	@Override
	public void onSuccess(String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			JSONObject obj = new JSONObject(content);
			// Only success 1 records the date, and saveConfigInfo follows setConfigInt to store
			// the new value.
			if (obj.optInt("success") == 1) {
				mgr.setConfigInt("kLastUploadSaveDate", mgr.getTodayDate());
				mgr.saveConfigInfo();
				mgr.logErrorInfo("save uploaded, saveID:" + obj.optInt("saveID"));
				return;
			}
		} catch (Exception e) {
			mgr.logException(e);
		}
		// Reached both after a parse error and after an answer whose success is not 1.
		mgr.logErrorInfo("save upload refused: " + content);
	}

	@Override
	public void onFailure(Throwable e, String content) {
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request saveGame.php:" + content);
	}
}
