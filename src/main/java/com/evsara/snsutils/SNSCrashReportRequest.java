package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

/**
 * Sends the crash reports that the game left in the report folder (SNSConfigManager.getReportPath)
 * to the game server (crashReport.php), one request a file; a file is deleted once the server has
 * taken it.
 */
public class SNSCrashReportRequest {

	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		File[] files = new File(mgr.getReportPath()).listFiles();
		if (files == null) {
			return;
		}
		String urlpath = mgr.getGameServerURL() + "crashReport.php";
		for (final File f : files) {
			String report = f.isFile() ? SNSFileUtil.readTextFromFile(f.getAbsolutePath()) : null;
			if (report == null) {
				continue;
			}
			RequestParams params = new RequestParams();
			params.put("userID", mgr.getCurrentUserID());
			params.put("clientVer", mgr.getPackageVersion());
			params.put("osVer", SNSMiscUtil.getOSVersion());
			params.put("devModel", SNSMiscUtil.getDeviceModel());
			params.put("file", f.getName());
			params.put("report", report);
			mgr.logErrorInfo("request url:" + urlpath + " file:" + f.getName());
			SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					f.delete();
				}

				@Override
				public void onFailure(Throwable e, String content) {
					SNSConfigManager.getConfigManager().logErrorInfo("crash report failed, response:" + content);
				}
			});
		}
	}
}
