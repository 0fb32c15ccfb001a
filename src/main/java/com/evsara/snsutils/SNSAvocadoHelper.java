/*
 * Singleton wrapper that forwards game events to the ALog, banner and webview SDK classes, tagged
 * with the kakao uid kept by SNSConfigManager. initSession must run once with the host Activity;
 * before that, every tracking and display call does nothing. trackItem dispatches its five track
 * types to different record codes, while the other track methods send their records directly.
 * Every record is skipped when no non-empty uid is stored. The login record is resent before
 * banners and notices so that the SDK's kakao id follows the current uid.
 */
package com.evsara.snsutils;

import android.app.Activity;

import com.valravan.abanner.ABannerManager;
import com.valravan.alog.ALogManager;
import com.valravan.asetting.ASettingManager;
import com.valravan.webview.AWebviewManager;

public class SNSAvocadoHelper {
	private static final String  TAG                   ="SNSAvocadoHelper";
	/**
	 * Type values for trackItem's switch; any other value sends nothing.
	 */
	public static final int 	 trackUseItem          = 1;
	public static final int 	 trackSendItem         = 2;
	public static final int 	 trackReceiveItem      = 3;
	public static final int 	 trackSessionEnd       = 4;
	public static final int 	 trackBIPurchase       = 5;
	
	static SNSAvocadoHelper sHelper =null;
	public static SNSAvocadoHelper getHelper()
	{
		if ( sHelper==null)
			sHelper = new SNSAvocadoHelper();
		return sHelper;
	}
	
	private SNSConfigManager mgr = null;
	private Activity mActivity =null;
	
	ALogManager aLogManager =null;
	boolean isInit = false; 
	public void initSession(Activity act)
	{
		// Later calls keep the first Activity; sendLogin runs at once so that a stored uid is
		// reported at startup.
		if (!isInit)
		{
			mActivity = act;
			mgr = SNSConfigManager.getConfigManager();
			isInit = true;
			sendLogin();
		}
	}
	
	// Sends an ALog record for the given track type, keyed by the stored kakao uid
	public void trackItem(int type, String itemID, String itemName, int itemCount,String balance) 
	{
		if ( isInit)
		{
			String uid = null;
			switch(type)
			{
			case trackUseItem:
				uid = mgr.getNSDefaultValue("kakaouid");
				if (uid != null && uid.length() > 0) {
					ALogManager aLogManager = new ALogManager();
					aLogManager.sendALog(uid,"4",itemID);
				}
				break;
			case trackSendItem:
				uid = mgr.getNSDefaultValue("kakaouid");
				if (uid != null && uid.length() > 0) {
					ALogManager aLogManager = new ALogManager();
					aLogManager.sendALog(uid,"5",itemID,itemName);
				}
				break;
			case trackReceiveItem:
				uid = mgr.getNSDefaultValue("kakaouid");
				if (uid != null && uid.length() > 0) {
					ALogManager aLogManager = new ALogManager();
					aLogManager.sendALog(uid,"6",itemID,itemName,String.valueOf(itemCount));
				}
				break;
			case trackSessionEnd:
				// Reads game resource 2 before the uid check, so this branch needs the game data
				// listener to be set.
				int Gold = mgr.getGameDataListener().getGameResource(2);
				uid = mgr.getNSDefaultValue("kakaouid");
				if (uid != null && uid.length() > 0) {
					ALogManager aLogManager = new ALogManager();
					aLogManager.sendALog(uid,"7","",itemName,String.valueOf(Gold),"");
				}
				break;
			case trackBIPurchase:
				int GoldNum = mgr.getGameDataListener().getGameResource(2);
				uid = mgr.getNSDefaultValue("kakaouid");
				if (uid != null && uid.length() > 0) {
					ALogManager aLogManager = new ALogManager();
					// Logs the resource value minus itemCount: a resource of 500 and an itemCount
					// of 100 send "400".
					aLogManager.sendALog(uid,"2",itemID,"",String.valueOf(GoldNum-itemCount));
				}
				break;
			default:
				break;
			}
		}
	}

	// The stored kakao uid, or null before initSession or without one
	private String getUid()
	{
		if (!isInit)
			return null;
		String uid = mgr.getNSDefaultValue("kakaouid");
		return uid != null && uid.length() > 0 ? uid : null;
	}

	// The SDK's login log, once for each stored uid: it sets the kakao id that the banner, coupon and reward requests carry
	private void sendLogin()
	{
		String uid = getUid();
		if (uid != null && !uid.equals(ASettingManager.kakaoid))
			new ALogManager().sendALog(uid, "1");
	}

	public void trackBIPurchase(String itemID, String tid, int currentGoldNum, int itemCount)
	{
		// The logged amount is not currentGoldNum; trackItem reads game resource 2 itself and
		// subtracts itemCount.
		trackItem(trackBIPurchase, itemID, tid, itemCount, String.valueOf(currentGoldNum));
	}

	public void trackBuyBooster(String name, int cost, String location, int count, int totalCount)
	{
		String uid = getUid();
		// Counts are sent as decimal strings, like every numeric field in these records.
		if (uid != null)
			new ALogManager().sendALog(uid, "3", name, String.valueOf(cost), location, String.valueOf(count), String.valueOf(totalCount));
	}

	public void trackGameOver(String level, boolean complete, int score, int star)
	{
		// The level is logged as itemName, next to the gold total that trackItem reads.
		trackItem(trackSessionEnd, "", level, 0, "");
	}

	public void trackUnregist()
	{
		String uid = getUid();
		if (uid != null)
			new ALogManager().sendALog(uid, "8", "");
	}

	public void trackReceiveSystemItem(String type, String info, String item, int count, int totalnum)
	{
		String uid = getUid();
		if (uid != null)
			new ALogManager().sendALog(uid, "9", type, info, item, String.valueOf(count), String.valueOf(totalnum));
	}

	public void trackStartGameStage(String stage)
	{
		String uid = getUid();
		if (uid != null)
			new ALogManager().sendALog(uid, "10", stage);
	}

	public void trackUseItem(String name)
	{
		trackItem(trackUseItem, name, "", 0, "");
	}

	public void trackSendItem(String uid, String itemName)
	{
		// The uid argument travels as trackItem's itemID and is logged in that slot; the sender's
		// own id comes from storage.
		trackItem(trackSendItem, uid, itemName, 0, "");
	}

	public void trackReceiveItem(String uid, String itemName, int count)
	{
		trackItem(trackReceiveItem, uid, itemName, count, "");
	}

	public void showAWebview(String url)
	{
		// A fresh manager is built on each call, bound to the Activity given to initSession.
		if (isInit)
			new AWebviewManager(mActivity).showAWebview(url);
	}

	// Banner popup on entering the world map; it first claims any AliceAD reward
	public void showABanner()
	{
		if (isInit) {
			sendLogin();
			new ABannerManager(mActivity).showABanner();
		}
	}

	// The SDK's notices are its banners: shows them again from the first, without the reward claim
	public void showANotice()
	{
		if (isInit) {
			sendLogin();
			new ABannerManager(mActivity).showABanner(0);
		}
	}

}
