package com.evsara.snsutils;

import android.app.Activity;

import com.valravan.alog.ALogManager;

public class SNSAvocadoHelper {
	private static final String  TAG                   ="SNSAvocadoHelper";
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
		if (!isInit)
		{
			mActivity = act;
			mgr = SNSConfigManager.getConfigManager();
			isInit = true;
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
					aLogManager.sendALog(uid,"2",itemID,"",String.valueOf(GoldNum-itemCount));
				}
				break;
			default:
				break;
			}
		}
	}

}
