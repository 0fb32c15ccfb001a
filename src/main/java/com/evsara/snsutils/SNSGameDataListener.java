/*
 * Declares the calls through which the helpers of this package reach the running game, which they
 * fetch from SNSConfigManager.getConfigManager().getGameDataListener(). The calls cover IAP item
 * lookup and crediting, save export, import and checks, resource counters, keyed extras, social
 * friend and profile data, and moving work onto the GL or UI thread. Many are made from network,
 * billing or click callbacks. Some callers wrap them in runOnGLThread (purchaseAlipay,
 * updateConfigUI), while others call straight from the callback thread (bindSNSId,
 * addKakaoFriend).
 */
package com.evsara.snsutils;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The game as the game layer sees it (implemented by SNSGameHelper): its data, save, IAP items,
 * resources, threads and the calls into the native game.
 */
public interface SNSGameDataListener {

	void showDialog(String title, String msg);

	ArrayList<String> getIAPItemIDList();

	int getIAPItemType(String itemName);

	boolean verifySaveData(String data);

	boolean setGameDataStr(String data);

	boolean isGameDataCNTBigThenSaveData(String saveData);

	Object getExtraInfo(String key);

	int getExtraInfoInt(String key);

	void setExtraInfo(String key, Object val);

	void setExtraInfoInt(String key, int val);

	void addGameResource(int type, int count);

	int getGameResource(int type);

	int getIAPCoinCount(int money);

	int getIAPLeafCount(int money);

	void onAddFreeCoins(int coins);

	/**
	 * The Google billing helper calls this with amount 0 and the store order id as tid, once for
	 * each purchase it credits.
	 */
	void onBuyIAPItem(String itemID, int amount, String tid);

	int getIAPItemCount(String itemID);

	void buyIAPItem(String itemID);

	int getIAPItemPriceInt(String itemID);

	String getIAPItemName(String itemID);

	String getIAPItemPrice(String itemID);

	/**
	 * The Google billing helper treats an order id in this list as already credited and only
	 * consumes that purchase. If an id is missing here, that purchase is credited again at the
	 * next inventory query.
	 */
	ArrayList<String> getStoredTransactionIDList();

	void onAddItem(String itemID, int count);

	void saveGame();

	String exportToString();

	String exportToString1();

	boolean importFromString(String data);

	boolean saveToLocalFile(String saveStr);

	String loadSaveFileData();

	void onGameCenterSignIn(String name);

	void onReceivedFrdRequest(String fid, String name);

	void postRequestNative(int reqId);

	int getUserIcon();

	String getUID();

	String getUserName();

	String getResolutionDir();

	/**
	 * Reached from the payment-choice popup for platform_type 2, always posted through
	 * runOnGLThread.
	 */
	void purchaseAlipay(String itemID);

	void updateWorldMapUI();

	void updateWorldMapNodeUI(String filename);

	void onFacebookLoginFinished();

	void setGameDataFB(String str);

	void addFBMessage(String msgId, String fid, String setupId, String msgInfo, String time);

	void clearFBMessage();

	int getServerKey();

	String getLanguageCode();

	String getGameConfigParam(int paramType);

	String getGoogleLicenseKey();

	int getTopFarmCurAPIVersion();

	int recordPurchaseEvents(String ipaId, String price, String tid);

	void showFaceBookInviteFriendsList(String bitmapName, ArrayList<HashMap<String, Object>> infolist,
			SNSFBFriendListListener listener, Object userData);

	void onReceiveFBTicket(Message message);

	void setUserProfile(String fid, String name, String gender, String locale);

	void setUserProfile(String name, String gender, String locale);

	boolean isGameLoaded();

	JSONObject getIAPItems();

	/**
	 * Used by the helpers to get game work off network and UI callbacks, for example
	 * updateConfigUI after item files load and onKakaoInviteSend after a message.
	 */
	void runOnGLThread(Runnable obj);

	void runOnUIThread(Runnable obj);

	void updateUnlimitlifDataAndUI(int lives, int time, String uid, String name);

	boolean isGameDataValid(String gameData);

	void updateMessageUI(boolean visible);

	/**
	 * loaded is 1 when a cached icon file exists for fid, and registered is 1 for entries of the
	 * app_friends list. Each fetch calls removeAllKakaoFriend first, so the list is rebuilt rather
	 * than appended to.
	 */
	void addKakaoFriend(String fid, String name, int loaded, int registered);

	void removeAllKakaoFriend();

	void requestFriendDataFromMainScene();

	void updateGooglePlayButtons(int visible);

	int getKakaoInviteCount();

	int getWorldIndexNative();

	/**
	 * Called last in the Kakao logout clearing, after the stored id, name and friend list have
	 * been reset.
	 */
	void kakaoLogoutFinishedFile();

	void updateConfigUI();

	void onJoinVoiChannel(boolean joined);

	void onVoiMuteStateChanged(boolean muted);

	void onExitChannel(boolean userQuit);

	int getKakaoMessageStampNative();

	boolean getKakaoIAPOffer();

	/**
	 * Called after every Kakao sign-in or user-info answer with that answer's user_id and
	 * nickname, so it may run repeatedly for the same id.
	 */
	void bindSNSId(String snsid, String name);

	void setFbPlayerInfo(String fid, String name);

	int[] getKeyValuesFromSaveData(String saveStr);
}
