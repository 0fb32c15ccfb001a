/*
 * Singleton wrapper that starts the AdXConnect SDK once per process and then forwards sale,
 * deep-link launch and launch events to it. initSession must run first with an activity: it reads
 * the client ID from config, uses a stored flag to tell the SDK whether it has been started
 * before, and keeps the activity whose application context the track methods later pass to the
 * SDK. Until initialization completes, every track call returns without doing anything.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.AdX.tag.AdXConnect;

public class SNSAdxHelper extends SNSPluginBase {

	static SNSAdxHelper sHelper = null;
	private SNSConfigManager mgr = null;
	boolean isInit = false;
	Activity mActivity = null;
	
	public static SNSAdxHelper getHelper() {
		if (sHelper == null) {
			sHelper = new SNSAdxHelper();
		}		
		return sHelper;
	}
	
	public void initSession(Activity act) {
		if (isInit ) {
			return;
		}
		mActivity = act;	
		mgr = SNSConfigManager.getConfigManager();
		mgr.getSystemInfoValue("kAdxURLScheme");
		String adxClientID = mgr.getSystemInfoValue("kAdxClientID");
		// Returning here leaves isInit false, so a later initSession call tries again and all
		// track methods stay no-ops until then.
		if (adxClientID == null || adxClientID.length() == 0) {
			return;
		}
		
		// the update flag is stored after the first session
		boolean isUpdate = false;
		// The first run reads 0, passes isUpdate as false and stores 1; every later run reads 1
		// and passes true.
		if (mgr.getNSDefaultInt("kAdxUpdate") == 1) {
			isUpdate = true;
		}
		if (!isUpdate)
			mgr.setNSDefaultInt("kAdxUpdate", 1);
		AdXConnect.getAdXConnectInstance(act.getApplicationContext(), isUpdate, 2);
		
		String currentVersion = getAppVersion();
		String adxVersion = mgr.getNSDefaultValue("kAdxInstall");	
		if (!currentVersion.equals(adxVersion))
			mgr.setNSDefaultValue("kAdxInstall", currentVersion);
		
		isInit = true;
	}
	
	private String getAppVersion() {
		PackageManager packageManager =  mActivity.getPackageManager();
    	PackageInfo packInfo;
		String version = null;
    	try {
			packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
			version = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return version;
	}
	
	public void trackPurchase(String price, String currency, String transaction)
	{
		if (!isInit)
			return;
		
		AdXConnect.getAdXConnectEventInstance(mActivity.getApplicationContext(), "Sale", price, currency, transaction);
	}
	
	public void onUriScheme(String adxid)
	{
		if (!isInit)
			return;
		AdXConnect.getAdXConnectEventInstance(mActivity.getApplicationContext(), "DeepLinkLaunch", adxid, "");
	}
	
	public void trackLaunch()
	{
		if (!isInit)
			return;
		AdXConnect.getAdXConnectEventInstance(mActivity.getApplicationContext(), "Launch", "", "");
	}
}
