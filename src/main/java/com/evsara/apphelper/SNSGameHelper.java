/*
 * Connects a Cocos2d-x game's native code with the Android side. One lazily created instance
 * receives callbacks from the config, server, Facebook and WeiXin helpers, and passes game actions
 * on to billing, social and tracking plugins. Saved state goes through save.dat: a hashed JSON
 * wrapper that holds the native game string under "data" and the extraInfo object, which also
 * carries purchase records and counters. A purchase starts in buyIAPItem, which dispatches on
 * SNSConfigManager.PLATFORM_CURRENT (set by the constructor from the package type), and ends in
 * onBuyIAPItem, which drops repeated transactions and credits resources through native calls on
 * the GL thread. initSession must run with the game activity before any activity-, UI- or
 * GL-dependent method is used.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSFriendMultiListenner;
import com.evsara.snsutils.SNSFriendMultiReqsHelper;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSMaxisBillingHelper;
import com.evsara.snsutils.SNSMiscUtil;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.WeiXinHelper;
import com.evsara.snsutils.WeiXinListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one shared instance (see getHelper) that implements the config, Facebook, WeiXin and
 * application listener interfaces. Methods declared native are bound at run time to the game's
 * native library, so their behaviour is not in Java.
 */
public final class SNSGameHelper implements SNSGameDataListener,SNSFacebookListener,WeiXinListener,SNSApplicationListener{
    /**
     * Resource type codes. In this class only RESOURCE_TYPE_BOOSTER_X10 is checked:
     * publicFBDailyBonus gives it a fixed picture instead of a file name built from type and
     * amount.
     */
    public static final int RESOURCE_TYPE_BOOSTER_X3=101;
    public static final int RESOURCE_TYPE_BOOSTER_X5=102;
    public static final int RESOURCE_TYPE_BOOSTER_X10=103;
    public static final int RESOURCE_TYPE_COLLECTION_ITEM=104;
    public static final int RESOURCE_TYPE_MACHINE_KEY=105;

    /**
     * Created on first use by getHelper; that first construction sets the process-wide billing
     * platform value.
     */
    private static SNSGameHelper gHelper = null;

    private SnsLoadingActivity loadingActivity=null;
    /**
     * Set by the first initSession call and never replaced, so every later UI-thread post,
     * GL-thread post, dialog and display query goes through that first activity. It is null before
     * initSession, and methods that use it need that call to have happened.
     */
    private AppBaseActivity gameActivity = null;
    private SplashActivity splashActivity=null;
    /**
     * Side data saved next to the native game string in save.dat under "extInfo". It holds the
     * save counter "cnt", the transaction list "iapList", unmatched purchases under "pendingIAP",
     * the spend total "totalPay", "iapSkipCount" and the daily bonus date. loadSaveData replaces
     * the whole object from the file.
     */
    private JSONObject extraInfo = null;
    /**
     * Item table parsed from a raw CSV resource, looked up by item ID, with fields such as Price,
     * Quantity, kakaoQuantity, ItemName and ID. loadIapItemList fills it once and nothing resets
     * it, so a failed load leaves it null until the next attempt.
     */
    private JSONObject iapItemList = null;
    /**
     * The same CSV read as a JSON array; only getIAPItemIDText uses it.
     */
    private JSONArray iapItemListArray = null;
    /**
     * Remote file entries keyed by their "ID" field. loadRemoteFiles merges entries in on every
     * load and isRemoteMachineFileLoaded reads them. Entries are added or overwritten but never
     * removed.
     */
    private JSONObject m_remoteMachines = null;
    /**
     * Item ID that onBuyIAPItem uses in place of the test SKU "android.test.purchased". The field
     * is public, and a caller must set it before such a purchase arrives.
     */
    public String curItemID = null;
    private SNSConfigManager configManager = null;
    /**
     * Game string that loadSaveData holds back from native code. onGameSceneLoaded and
     * setGameDataStr(null) apply it once and clear it; loadGameData applies it without clearing.
     */
    public String loadedGameData=null;
    /**
     * Time in milliseconds of the last accepted buyIAPItem call, used for its one-second debounce.
     */
    long prevtime = 0;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * created the singleton. showEmailLinkPrize delays its work on it.
     */
    Handler prizeHandler=new Handler();
    /**
     * Index of the next vendor to try in the kPopupOfferList rotation. It is kept between
     * showPopupOffer calls, so successive calls cycle through the list.
     */
    int m_popupShown=0;

    /**
     * Sets the static SNSConfigManager.PLATFORM_CURRENT, which buyIAPItem, loadIapItemList, price
     * formatting and getGameConfigParam all branch on. Several package types share one platform
     * value. A package type with no branch leaves the value as it already was.
     */
    public SNSGameHelper() {
        extraInfo = new JSONObject();
        m_remoteMachines = new JSONObject();
        // map the package type to the billing platform
        if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM) {
            SNSConfigManager.PLATFORM_CURRENT = 3;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_TOPGAME_CN_WEIXIN_ALIPAY) {
            SNSConfigManager.PLATFORM_CURRENT = 2;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK) {
            SNSConfigManager.PLATFORM_CURRENT = 0;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_AMAZON_EN_FACEBOOK
                || PackageType.instance().getPackageType() == 15) {
            SNSConfigManager.PLATFORM_CURRENT = 1;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_ALIPAY) {
            SNSConfigManager.PLATFORM_CURRENT = 6;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_MAXIS_EN_FACEBOOK_MAXIS) {
            SNSConfigManager.PLATFORM_CURRENT = 4;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_CY_EN_FACEBOOK_CY) {
            SNSConfigManager.PLATFORM_CURRENT = 5;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_TUYOO) {
            SNSConfigManager.PLATFORM_CURRENT = 10;
        } else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
            SNSConfigManager.PLATFORM_CURRENT = 0;
        } else if (PackageType.instance().getPackageType() == 11) {
            SNSConfigManager.PLATFORM_CURRENT = 7;
        } else if (PackageType.instance().getPackageType() == 12) {
            SNSConfigManager.PLATFORM_CURRENT = 0;
        } else if(PackageType.instance().getPackageType() == 13) {
            SNSConfigManager.PLATFORM_CURRENT = 8;
        } else if (PackageType.instance().getPackageType() == 14) {
            SNSConfigManager.PLATFORM_CURRENT = 9;
        }

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards. Creation runs
     * the constructor, which sets the billing platform.
     */
    public static SNSGameHelper getHelper() {
        if (gHelper == null) {
            gHelper = new SNSGameHelper();
        }
        return gHelper;
    }

    public Activity getActivity(){
        return gameActivity;
    }
    /**
     * Binds the helper to the game activity and registers it as delegate or listener with the
     * server, config, Facebook and WeiXin helpers. The null guard makes repeat calls do nothing: a
     * later activity is ignored and the registrations happen only once.
     */
    public void initSession(final AppBaseActivity act) {
        if(gameActivity==null){
            gameActivity = act;

            SNSServerHelper.getHelper().setAppDelegate(this);

            configManager = SNSConfigManager.getConfigManager();
            SNSConfigManager.getConfigManager().setGameDataListener(this);
            configManager.registerSNSFacebookListener(this);
            WeiXinHelper.getHelper().setWXlistener(this);
        }

    }

    @Override
    public void showDialog(String title, String msg) {
        // Passes the call to the game activity, so initSession must already have run.
        gameActivity.showDialog(title, msg);
    }

    /**
     * Reads the current platform's item CSV into both a dictionary and an array, then notifies
     * native code through setGoldsAmount. It only does work while iapItemList is null; after a
     * success it is a no-op. Every IAP lookup calls it first.
     */
    private void loadIapItemList() {
        if (iapItemList == null) {
            SNSConfigManager mgr = SNSConfigManager.getConfigManager();
            String iapfilename = "iapitemlist";
            // Platforms 2 and 3 have their own item files; every other platform uses the default
            // one.
            if (SNSConfigManager.PLATFORM_CURRENT == 2) {
                iapfilename = "iapitemlist1";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 3) {
                iapfilename = "iapitemlist2";
            }
            int resID = mgr.getResourceID(iapfilename, "raw");
            InputStream in = mgr.getContext().getResources()
                    .openRawResource(resID);


            try {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',');
                mgr.logErrorInfo("fileHash:" + iapItemList.toString());
                reader.close();

                in = mgr.getContext().getResources()
                        .openRawResource(resID);
                // The resource is reopened just above because the first reader consumed the
                // stream, and the array parse needs its own pass from the start.
                reader = new InputStreamReader(in, "UTF-8");
                iapItemListArray = CSVReader.readCSVFileIntoArray(reader, ',');
                reader.close();
                in.close();
            } catch (Exception e) {
            }
            // Any exception above is swallowed. A parse failure can therefore leave iapItemList
            // null, or set while iapItemListArray is null. Native code is notified only when the
            // dictionary exists.
            if (iapItemList != null) {
                setGoldsAmount();
            }
        }

    }


    /**
     * Reads the hashed task list saved under the config path and keeps tasks whose sub-app list
     * matches this app and whose dates contain now. It works out the end of the current weekly or
     * monthly period and sends each task ID with that end time to native code. Any exception, such
     * as a non-numeric ID or durationHour, stops the whole list.
     */
    private void loadTaskList() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath() + "/item_tasklist_new";

        InputStream in = null;

        // When this returns null, no task reaches native code.
        String text = mgr.readHashedSaveData(remoteFilePath);
        if (text != null) {
            try {
                in = new ByteArrayInputStream((text).getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                in = null;
            }
        }

        if (in != null) {

            try {
                // The sub-app ID from the config must be numeric; otherwise parseInt throws and no
                // task is processed.
                int subAppID = Integer.parseInt(mgr.getSubAppID());
                JSONArray taskArray = new JSONArray(text);
                for (int i = 0; i < taskArray.length(); i++) {
                    JSONObject taskobj = taskArray.optJSONObject(i);
                    String taskID = taskobj.optString("ID");
                    String endTime = taskobj.optString("endTime");
                    String startTime = taskobj.optString("startTime");
                    String subID = taskobj.optString("subID");
                    String periodType = taskobj.optString("periodType");
                    int durationHour = Integer.parseInt(taskobj.optString("durationHour"));

                    if (isSubApp(subAppID, subID)) {
                        // Dates are parsed in the device default time zone, so each day starts at
                        // local midnight. Both times are divided into seconds to compare on the
                        // same scale as mgr.getCurrentTime().
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        long etime = 0;
                        Date dt = format.parse(endTime);
                        if (dt != null) {
                            etime = dt.getTime() / 1000;
                        }
                        long stime = 0;
                        dt = format.parse(startTime);
                        if (dt != null) {
                            stime = dt.getTime() / 1000;
                        }
                        long now = mgr.getCurrentTime();
                        // Both bounds are exclusive: a task is skipped at exactly its start or end
                        // second.
                        if (now > stime && now < etime) {
                            long etime2 = etime;
                            // Weekly tasks repeat. The window restarts every 7 days from startTime
                            // and lasts durationHour hours, or the whole week when durationHour is
                            // 0 or less. Example: now is 10 days after start, so gap = 1 and
                            // etime2 = start + 7 days. With durationHour 48 that becomes start + 9
                            // days, which is before now, so the task is skipped.
                            if (periodType != null && periodType.equals("week")) {
                                long gap = (now - stime) / (60 * 60 * 24 * 7);
                                etime2 = stime + 60 * 60 * 24 * gap
                                        * 7;
                                if (durationHour > 0) {
                                    etime2 += durationHour * 3600;
                                } else {
                                    etime2 += 60 * 60 * 24
                                            * 7;
                                }

                                if (now > etime2) {
                                    continue;
                                }
                            }
                            // Monthly tasks use fixed 30-day periods, not calendar months.
                            // Example: 65 days after start gives gap = 2, a period starting at day
                            // 60, and with durationHour 0 an end at day 90. A task that is neither
                            // weekly nor monthly keeps the overall end date.
                            if (periodType != null && periodType.equals("month")) {
                                long gap = (now - stime) / (60 * 60 * 24 * 30);
                                etime2 = stime + 60 * 60 * 24 * gap
                                        * 30;
                                if (durationHour > 0) {
                                    etime2 += durationHour * 3600;
                                } else {
                                    etime2 += 60 * 60 * 24
                                            * 30;
                                }

                                if (now > etime2) {
                                    continue;
                                }
                            }
                            // The end time is cast to int seconds before it crosses into native
                            // code.
                            severToSetMissionByTag(Integer.parseInt(taskID), (int) etime2);
                        }
                    }

                }
                mgr.logErrorInfo("loadTaskList run");
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the task's comma-separated subID list is null, empty or "all", or contains
     * subID. Example: "20,41" matches 41 but not 30. Entries must be plain integers; a space or
     * other text makes parseInt throw, which stops loadTaskList.
     */
    private boolean isSubApp(int subID, String idList) {
        if (idList == null || idList.length() == 0 || idList.equals("all")) {
            return true;
        }
        String[] ob = idList.split(",");
        for (String sid : ob) {
            if (Integer.parseInt(sid) == subID) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the hashed remote-file list and merges each entry of its "item_remotefiles" array into
     * m_remoteMachines, keyed by the entry's ID. The byte stream and reader built here are only
     * closed; the JSON is parsed straight from the text.
     */
    private void loadRemoteFiles() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath() + "/item_remotefiles";

        InputStream in = null;

        String text = mgr.readHashedSaveData(remoteFilePath);
        if (text != null) {
            try {
                in = new ByteArrayInputStream((text).getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                in = null;
            }
        }
        if (in != null) {
            try {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");

                // If the array is missing, machinesArray is null and the loop throws. The catch
                // logs it and nothing more is merged.
                JSONArray machinesArray = new JSONObject(text).optJSONArray("item_remotefiles");
                for (int i = 0; i < machinesArray.length(); i++) {
                    JSONObject obj = machinesArray.optJSONObject(i);
                    m_remoteMachines.putOpt(obj.optString("ID"), obj);
                }
                mgr.logErrorInfo("loadRemoteFiles run");
                reader.close();
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public ArrayList<String> getIAPItemIDList() {
        if (iapItemList == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();
        for (Iterator<String> it = iapItemList.keys(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Wraps the CSV rows array under "iapitemlist" and returns the JSON text. Before a successful
     * load the array is null, put removes the key, and the result is "{}".
     */
    public String getIAPItemIDText() {
        JSONObject iapObj = new JSONObject();
        try {
            iapObj.put("iapitemlist", iapItemListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iapObj.toString();
    }

    @Override
    public int getIAPItemType(String itemName) {
        if(SNSConfigManager.PLATFORM_CURRENT==2){
            if (itemName.equals("超级星星")||itemName.equals("宝石")) {
                return 1;
            }
        }
        else if (SNSConfigManager.PLATFORM_CURRENT==3||SNSConfigManager.PLATFORM_CURRENT==6||SNSConfigManager.PLATFORM_CURRENT==10) {
            if (itemName.equals("金币")) {
                return 1;
            }else{
                return 1;
            }
        }else{
            if (itemName.equals("beans")) {
                return 2;
            } else if (itemName.equals("gold")) {
                return 1;
            }
        }


        return 0;
    }

    @Override
    public boolean verifySaveData(final String data) {
        return true;
    }

    @Override
    public void loadConfigFiles() {
        loadIapItemList();

        loadTaskList();
        loadRemoteFiles();
    }

    @Override
    public boolean setGameDataStr(String data) {
        if (data == null) {
            data = loadedGameData;
            loadedGameData = null;
        }
        return setGameData(data);
    }

    @Override
    public boolean isGameDataCNTBigThenSaveData(String saveData) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        int str_cnt = 0;
        try {
            boolean hashOK = mgr.verifySaveDataWithHash(saveData);
            if (!hashOK) {
                return false;
            }
            String saveGameData = mgr.stripHashFromSaveData(saveData);
            JSONObject data = new JSONObject(saveGameData);
            String gameStr = data.optString("data");
            JSONObject gameData = new JSONObject(gameStr);
            // optInt gives 0 when "cnt" is missing, so such a save loses against any local save
            // whose count is 0 or more.
            str_cnt = gameData.optInt("cnt");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        String fileName = "save.dat";
        int file_cnt = 0;
        if (!mgr.isUserFileExists(fileName)) {
            return true;
        }
        try {
            InputStream in = mgr.getContext().openFileInput(fileName);
            String text = SNSFileUtil.readTextFromInputStream(in);
            boolean hashOK1 = mgr.verifySaveDataWithHash(text);
            if (!hashOK1) {
                return true;
            }
            String saveGameData1 = mgr.stripHashFromSaveData(text);
            JSONObject data1 = new JSONObject(saveGameData1);
            String gameStr1 = data1.optString("data");
            JSONObject gameData1 = new JSONObject(gameStr1);
            file_cnt = gameData1.optInt("cnt");
            // Strictly greater wins. Incoming 5 over local 4 returns true; equal counts keep the
            // local file.
            if (str_cnt > file_cnt) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            mgr.logException(ex);
            return true;
        }

    }

    /**
     * Loads save.dat and pushes the game string straight to native code. loadedGameData stays set,
     * so a later onGameSceneLoaded applies it again.
     */
    public void loadGameData() {
        loadSaveData();
        setGameData(loadedGameData);
    }

    @Override
    public void loadSaveData() {
        loadedGameData = null;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String fileName = "save.dat";
        if (!mgr.isUserFileExists(fileName)) {
            setGameData(null);
        } else {
            try {
                InputStream in = mgr.getContext().openFileInput(fileName);
                String text = SNSFileUtil.readTextFromInputStream(in);
                boolean hashOK = mgr.verifySaveDataWithHash(text);
                if (!hashOK) {
                    mgr.logErrorInfo(fileName + " is corrupt, refuse to read it.");
                    setGameData(null);
                } else {
                    String gameData = mgr.stripHashFromSaveData(text);
                    JSONObject data = new JSONObject(gameData);
                    // A save without "extInfo" gets a new empty object, so the getters and
                    // purchase code below can rely on extraInfo being non-null.
                    extraInfo = data.optJSONObject("extInfo");
                    if (extraInfo == null) {
                        extraInfo = new JSONObject();
                    }
                    String gameStr = data.optString("data");
                    loadedGameData = gameStr;
                    setGameData(null);
                    mgr.logErrorInfo("load game data ok:" + gameData);
                }

            } catch (Exception ex) {
                setGameData(null);
                mgr.logException(ex);
            }
        }

    }

    public void setSplashActivity(SplashActivity activity) {
        splashActivity = activity;

    }


    @Override
    public void startMainActivity() {
        // Needs setSplashActivity to have been called; otherwise splashActivity is null.
        splashActivity.startGameScene();
    }


    /**
     * Applies the held-back game string once, then clears it so a repeated scene load does not
     * apply it again.
     */
    public void onGameSceneLoaded() {
        if (loadedGameData != null) {
            setGameData(loadedGameData);
            loadedGameData = null;
            runOnGLThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void startGameScene() {
        onGameSceneLoaded();
        configManager.setNSDefaultInt("kLastExitTime", getCurrentTime());
    }

    public void onGoesBackground() {
        SNSServerHelper.getHelper().onApplicationGoesBackground();
    }

    /**
     * Notifies the server helper first, then reloads the config tables so task windows and
     * remote-file entries match the latest saved files.
     */
    public void onGoesForground() {
        SNSServerHelper.getHelper().onApplicationGoesForground();
        loadConfigFiles();
    }

    @Override
    public Object getExtraInfo(String key) {
        if (extraInfo != null && key != null) {
            return extraInfo.opt(key);
        }
        return null;
    }

    @Override
    public int getExtraInfoInt(String key) {
        if (extraInfo != null && key != null) {
            return extraInfo.optInt(key);
        }
        return 0;
    }

    @Override
    public void setExtraInfo(String key, Object val) {
        if (key != null) {
            if (extraInfo == null) {
                extraInfo = new JSONObject();
            }
            try {
                extraInfo.put(key, val);
            } catch (Exception ex) {

            }

        }
    }

    @Override
    public void setExtraInfoInt(String key, int val) {
        if (key != null) {
            if (extraInfo == null) {
                extraInfo = new JSONObject();
            }
            try {
                extraInfo.put(key, val);
            } catch (Exception ex) {

            }

        }

    }
    @Override
    public void addGameResource(int type, final int count) {
        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                addGameResourceNative(type, count);

            }
        });
    }

    @Override
    public int getGameResource(int type) {
        return getGameResourceNative(type);
    }

    @Override
    public int getIAPCoinCount(int money){
        return 0;
    }
    @Override
    public int getIAPLeafCount(int money){
        return 0;
    }
    @Override
    public void onAddFreeCoins(int coins) {
        addGameResource(1, coins);
    }

    @Override
    public void onBuyIAPItem(String itemID, int amount, String tid) {
        // The stage-unlock item gets no thank-you dialog at the end.
        boolean shouldTip = !itemID.equals("com.valravan.jellymaniakakao.unlockstage");
        // For package types 10 and 1, a native reward popup is queued (argument 1 for the
        // stage-unlock item, 0 otherwise). This happens before the duplicate check below, so it is
        // also queued for a repeated tid.
        if(PackageType.instance().getPackageType() == 10
                || PackageType.instance().getPackageType() == 1) {
            final String tmpItemID = itemID;
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (tmpItemID.equals("com.valravan.jellymaniakakao.unlockstage"))
                        SNSGameHelper.this.showPurchaseReward(1);
                    else
                        SNSGameHelper.this.showPurchaseReward(0);
                }
            });
        }

        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        if (iapItemList == null) {
            loadIapItemList();
        }
        // The test SKU stands for whichever item curItemID names.
        if (itemID.equals("android.test.purchased")) {
            itemID = curItemID;
        }
        // The lookup uses the ID as given, without convertAndroidItemID, and needs the table to be
        // loaded by now.
        JSONObject record = iapItemList.optJSONObject(itemID);
        JSONObject rec=new JSONObject();
        try {
            rec.put("itemID", itemID);
            rec.put("tid", tid);
        } catch (Exception ex) {
        }

        String btns[] = {"OK"};
        if(PackageType.instance().getPackageType() == 10) {
            btns[0] = "확인";
        }
        // Unknown items are kept in extraInfo under "pendingIAP" with their tid, so they are
        // written with the next save. No resource is granted.
        if (record == null) {

            JSONArray arr = null;
            if (extraInfo != null) {
                arr = extraInfo.optJSONArray("pendingIAP");
            }
            if (arr == null) {
                arr = new JSONArray();
            }
            try {
                arr.put(rec);
                extraInfo.put("pendingIAP", arr);
            } catch (Exception ex) {
            }
            mgr.showAlertDialog("Invalid SKU" + itemID, "No item found:" + itemID, btns, null);

        } else {
            // Price is read as an integer; fractional CSV values are truncated.
            int price = record.optInt("Price");
            JSONArray tids = extraInfo.optJSONArray("iapList");
            if (tids == null) {
                tids = new JSONArray();
            }
            mgr.logErrorInfo("transactionList:" + tids.toString());
            boolean isDup = false;
            // Outside debug mode, transactions are deduplicated and counted. In debug mode the
            // same tid can credit again and totalPay is not updated.
            if (!SNSConfigManager.DEBUG_MODE) {
                try {

                    int cnt = tids.length();
                    if (cnt > 0) {
                        // Scans from the newest record backwards. A match returns before anything
                        // is recorded, credited or shown.
                        for (int i = cnt - 1; i >= 0; i--) {
                            String lastTid = tids
                                    .optJSONObject(i).optString("tid");
                            if (lastTid.equals(tid)) {
                                mgr.logErrorInfo("duplicate tid:"
                                        + tid);
                                isDup = true;
                                break;
                            }

                        }
                    }
                    if (isDup) {
                        return;
                    }

                    tids.put(rec);
                    extraInfo.put("iapList", tids);
                    int totalPayment = getExtraInfoInt("totalPay");
                    // Adds price * 100 - 1 to the running total. Example: a price-5 item adds 499,
                    // and two of them give 998. checkDailyBonus compares this total with its
                    // thresholds.
                    setExtraInfoInt("totalPay", totalPayment+price*100-1);
                } catch (Exception ex) {
                }

            }

            // Quantity comes from "kakaoQuantity" while the cached Kakao offer flag is on, and
            // from "Quantity" otherwise.
            int itemCount = record.optInt(isKakaoIAPOffer()?"kakaoQuantity":"Quantity");


            // The tracked price string is built from the integer price: price 5 gives "4" + ".99"
            // = "4.99", reported as USD.
            if(SNSConfigManager.PLATFORM_CURRENT==0){
                String p=price-1+"";
                p+=".99";
                SNSConfigManager.callPluginMethod("SNSAdxHelper","getHelper","trackPurchase",p,"USD","");
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackPurchase",itemID,p);
                if (PackageType.instance().getPackageType() == 10) {
                    int currentGoldNum = mgr.getGameDataListener().getGameResource(2);
                    SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBIPurchase",itemID,tid==null?"":tid,currentGoldNum,itemCount);
                }

            }
            // For package types 4 and 6, a zero-price item sets iapSkipCount to 1; getSkipIAPCount
            // reads it back.
            if ((PackageType.instance().getPackageType() == 4||PackageType.instance().getPackageType() == 6)&&price==0) {
                try {
                    extraInfo.put("iapSkipCount", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A configured bonus is added on top. For currency items, a positive amount argument
            // then replaces the whole count, bonus included.
            int addup = mgr.getSpecialIapBonusAmount(itemID, itemCount);
            itemCount += addup;
            String itemName = record.optString("ItemName");
            int itemType = getIAPItemType(itemName);
            if (itemType > 0) {
                if (amount > 0) {
                    itemCount = amount;
                }

                addGameResource(itemType, itemCount);
            } else {
                // Non-currency items (type 0) go to native code by ID instead of as a resource
                // count.
                purchaseSucceedNative(itemID);
            }
            String itemNamePlural = SNSStringUtil.getPluralWord(itemName, itemCount);

            String msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS",
                            "You just bought %s %s successfully!"), itemCount,
                    itemNamePlural);
            // Item-specific messages override the generic one. The first two branches show the
            // same text.
            if (itemID.equals("upgradelife30")||itemID.equals("升级到8个体力")) {
                msg = configManager.getLocalizedString("BUY_MSG_SUCCESS_upgradelives30",
                        "You have successfully upgraded max lives to 8 with all lives remaining.");
            } else if (itemID.equals("upgradelives30")||itemID.equals("升级到8个体力")) {
                msg = configManager.getLocalizedString("BUY_MSG_SUCCESS_upgradelives30",
                        "You have successfully upgraded max lives to 8 with all lives remaining.");
            } else if (itemID.equals("superpower1")||itemID.equals("钥匙1")) {
                msg = configManager.getLocalizedString("BUY_MSG_SUCCESS_superpower1",
                        "Level unlocked. You have also received 3 QUEST levels.");
            } else if (itemName.equals("gold")||itemName.equals("宝石")) {
                msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS",
                                "You just bought %s %s successfully!"), itemCount,
                        configManager.getLocalizedString("CoinName1", " gold"));

            } else if (itemName.equals("beans")||itemName.equals("超级星星")) {
                msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS",
                                "You just bought %s %s successfully!"), itemCount,
                        configManager.getLocalizedString("CoinName2", " beans"));

            } else if (itemName.equals("move")||itemName.equals("额外的移动步数")) {
                msg = String.format(configManager.getLocalizedString("BUY_MSG_SUCCESS2",
                        "Your purchase is successful!"));
            }
            // The dialog is skipped for the stage-unlock item. The purchase popup is still closed
            // for every known item that was not a duplicate.
            if (shouldTip) {
                mgr.showAlertDialog(configManager.getLocalizedString("prompt_thank",
                        "Thank You"), msg, btns, null);
            }

            SNSMultiIAPBillingHelper.getHelper().closePopupView();
        }

    }

    @Override
    public int getIAPItemCount(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        String item = convertAndroidItemID(itemID);
        JSONObject record = iapItemList.optJSONObject(item);
        return record == null ? 0 : record
                .optInt(isKakaoIAPOffer()?"kakaoQuantity":"Quantity");
    }

    /**
     * Lowercases with Locale.US so the result does not depend on the device language. When the ID
     * starts with "special_gems", every occurrence is replaced with "gem"; for example
     * "special_gems_50" becomes "gem_50".
     */
    public String convertAndroidItemID(String itemID) {
        String id = itemID.toLowerCase(Locale.US);
        if (id.startsWith("special_gems")) {
            id = id.replace("special_gems", "gem");
        }
        return id;
    }

    @Override
    public void buyIAPItem(final String itemID) {
        if (System.currentTimeMillis() - prevtime < 1000) {
            return;
        }
        prevtime = System.currentTimeMillis();

        // Quits any leftover pendingThread before the new purchase begins.
        onBuyIAPItemFinished();
            final String s=convertAndroidItemID(itemID);
            pendingParam=s;
            // Platform 0 buys through the Google billing helper on the UI thread. In debug mode
            // the purchase completes at once with amount 0 and an empty tid, and no store is
            // involved.
            if(SNSConfigManager.PLATFORM_CURRENT==0){
                runOnUIThread(new Runnable(){
                    @Override
                    public void run() {
                        if (SNSConfigManager.DEBUG_MODE) {
                            SNSGameHelper.this.onBuyIAPItem(s, 0, "");
                        } else {
                            try {
                                SNSGoogleBillingHelper.getHelper().buyItem(s);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
            } else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
                // Amazon SKUs are the activity's prefix plus the item ID. The returned request ID
                // is stored with the SKU on the activity, where the response handling uses it.
                final String itemName=gameActivity.getIAPPrefix()+s;
                String requestId = PurchasingManager.initiatePurchaseRequest(itemName);
                gameActivity.storeRequestId(requestId, itemName);
                Log.v("Amazon-IAP", String.format("Sending Request for Sku: %s Request ID: %s"+requestId, itemName, requestId));
            }else if(SNSConfigManager.PLATFORM_CURRENT==3){
                // Platforms 3, 6 and 10 send the record's "ID" column as the product ID, always
                // with quantity 1.
                if (iapItemList == null) {
                    loadIapItemList();
                }
                final JSONObject rec = iapItemList.optJSONObject(s);
                gameActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        String productID=rec.optString("ID");
                        int itemCount=1;
                        SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct",productID,itemCount);
                    }

                });

            }else if(SNSConfigManager.PLATFORM_CURRENT==2){
                // Platform 2 hands the ID to native code through purchaseAlipayNative.
                purchaseAlipay(s);
            }else if(SNSConfigManager.PLATFORM_CURRENT==6||SNSConfigManager.PLATFORM_CURRENT==10){
                if (iapItemList == null) {
                    loadIapItemList();
                }
                final JSONObject rec = iapItemList.optJSONObject(s);
                gameActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        String productID=rec.optString("ID");
                        int itemCount=1;
                        if(SNSConfigManager.PLATFORM_CURRENT==10){
                            SNSMultiIAPBillingHelper.getHelper().purchaseProductByMultiIAPId(productID,itemCount);
                        }
                        else {
                            SNSMultiIAPBillingHelper.getHelper().purchaseProductAuto(productID,itemCount);
                        }

                    }

                });

            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 4) {
                SNSMaxisBillingHelper.getHelper().buyItem(s);
            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
                SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem", s);
            }
            else if (SNSConfigManager.PLATFORM_CURRENT == 7) {

                SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "buyItem", s);

            }else if(SNSConfigManager.PLATFORM_CURRENT==8){
                SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper", "buyItem",  s);
            }else if(SNSConfigManager.PLATFORM_CURRENT==9){
                SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper", "getHelper", "buyItem",  s);
            }

    }

    /**
     * Stops and drops pendingThread if one exists. buyIAPItem calls it before each purchase and
     * onDestroy calls it on tear-down.
     */
    public void onBuyIAPItemFinished() {
        if (pendingThread != null) {
            pendingThread.quit();
            pendingThread = null;
        }

    }

    @Override
    public int getIAPItemPriceInt(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }

        JSONObject record = iapItemList.optJSONObject(itemID);

        return record == null ? 0 : record.optInt("Price");
    }

    private String pendingParam = null;
    private HandlerThread pendingThread = null;

    /**
     * Display price text. An unknown item gives "6". On platform 2 the CSV price is multiplied by
     * 6. For the Kakao package it is the integer price times 1100, with a thousands comma.
     */
    public String getIAPItemPriceString(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        JSONObject record = iapItemList.optJSONObject(itemID);
        if (record == null) {
            return "6";
        }

        double price = record.optDouble("Price");
        if(SNSConfigManager.PLATFORM_CURRENT==2){
            price=price*6;
        }
        // Example: price 5 gives 5 * 1100 = 5500, split as "5" + "," + "500" = "5,500".
        if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
            String priceText = ((int)price * 1100)+"";
            return priceText.substring(0, priceText.length() - 3) + ","
                    + priceText.substring(priceText.length() - 3);
        }
        // Other cases print the double as is, so price 5 on platform 2 prints "30.0".
        return price+"";
    }

    @Override
    public String getIAPItemName(String itemID) {
        JSONObject rec=iapItemList.optJSONObject(itemID);
        String itemName=rec == null ? "" : rec.optString("ItemName");
        return itemName.equals("gold") ? configManager.getLocalizedString("CoinName1", "gold")
                : (itemName.equals("beans") ? configManager.getLocalizedString("CoinName2","beans")
                : (itemName.equals("lives") ? configManager.getLocalizedString("lives","lives")
                : (itemName.equals("superpower") ? configManager
                .getLocalizedString("superpower", "superpower")
                : (itemName.equals("move") ? configManager.getLocalizedString(
                "move", "move") : ""))));
    }

    public String getIAPItemShowName(String itemID){
        // Builds display names for specific IDs and item names, inserting the count from
        // getIAPItemCount. Unrecognised items give an empty string.
        if (iapItemList == null) {
            loadIapItemList();
        }
        String s;
        if (itemID.equals("升级到8个体力")) {
            s = "升级到8个体力";
        } else if (itemID.equals("钥匙1")) {
            s = String.format("%s把钥匙", getIAPItemCount(itemID));
        }else if (itemID.equals("额外的移动步数1")) {
            s = String.format("%s步额外的移动步数", getIAPItemCount(itemID));
        } else{
            JSONObject rec = iapItemList.optJSONObject(itemID);
            String itemName = rec == null ? "" : rec.optString("ItemName");
            if(itemName.equals("宝石")) {
                s = String.format("%s个金币",getIAPItemCount(itemID));
            } else if (itemName.equals("超级星星")) {
                s = String.format("%s个超级星星",getIAPItemCount(itemID));
            } else {
                s = "";
            }
        }


        return s;
    }

    /**
     * Fixed description strings chosen by the record's ItemName; unknown items give an empty
     * string.
     */
    public String getIAPItemDes(String itemID){
        if (iapItemList == null) {
            loadIapItemList();
        }
        JSONObject rec=iapItemList.optJSONObject(itemID);
        String itemName=rec == null ? "" : rec.optString("ItemName");
        if(itemName.equals("超级星星")){
            return "超级星星可以购买收获加成和水壶道具";
        }
        else if(itemName.equals("宝石")){
            return "宝石可以购买道具";
        }
        else if(itemName.equals("体力")){
            return "体力从5个升级到8个";
        }
        else if (itemName.equals("钥匙")) {
            return "购买钥匙可以立即解锁新章节";
        }
        else if (itemName.equals("额外的移动步数")) {
            return "5步额外的移动步数";
        }
        else{
            return "";
        }
    }

    @Override
    public String getIAPItemPrice(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }

        String price = null;

        price=SNSGoogleBillingHelper.getHelper().getItemPrice(itemID);

        configManager.logErrorInfo("getIAPItemPrice(" + itemID + "):" + price);
        if (price == null) {
            JSONObject rec = iapItemList.optJSONObject(itemID);
            if (rec == null) {
                return null;
            }
            // Example: CSV price 5 gives "$4.99". An item missing from the table returns null.
            int p = rec.optInt("Price");
            price = "$" + (p - 1) + ".99";
        }
        return price;
    }

    @Override
    public ArrayList<String> getStoredTransactionIDList() {

        JSONArray arr = extraInfo.optJSONArray("iapList");

        if (arr == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject rec = arr.optJSONObject(i);
            if (rec != null) {
                list.add(rec.optString("tid"));
            }
        }
        return list;

    }

    @Override
    public void onAddItem(String itemID, int count) {
    }

    @Override
    public void saveGame() {
        if (extraInfo !=null) {
            int count = 0;
            String cnt = extraInfo.optString("cnt");
            if (cnt != null && cnt.length() > 0) {
                count = Integer.parseInt(cnt);
            }
            if (count == 0) {
                count = 1;
            }
            try {
                extraInfo.put("cnt", "" + (count + 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveGame(null);
        }
    }

    /**
     * Writes data to save.dat, or the result of exportToString when data is null. Nothing is
     * written when the result is null or empty.
     */
    public void saveGame(String data) {
        if (data != null) {
            // The hash is added only when neither index 0 nor index 2 holds '|'; strings with '|'
            // in either place are written as given. The argument needs at least three characters,
            // or charAt throws.
            if (data.charAt(0) != '|' && data.charAt(2) != '|') {
                data = configManager.addHashToSaveData(data);
            }
        }
        configManager.logErrorInfo("save game now");
        String saveStr = (data == null ? exportToString() : data);
        if (saveStr == null || saveStr.length() == 0) {
            return;
        }
        saveToLocalFile(saveStr);
    }

    public void facebookLogin() {
        SNSFacebookHelper.getHelper().login();

    }

    public void facebookPublishFeed() {
        SNSFacebookHelper.getHelper().startAction(1);
    }

    public void facebookLogout() {
        SNSFacebookHelper.getHelper().logout();
    }

    public void facebookInviteFriend() {
        SNSFacebookHelper.getHelper().startAction(2);
    }

    public void facebookInviteOrFeed() {
        SNSFacebookHelper.getHelper().startAction(3);
    }

    public void publishFeedToFriendCircle(){
        WeiXinHelper.getHelper().publishFeedToFriendCircle();
    }

    public boolean isWeixinConnected() {
        return WeiXinHelper.getHelper().hasConnected();
    }

    public int getWeixinInviteCount() {
        return WeiXinHelper.getHelper().getTodayInviteCount();
    }

    public int getWeixinPublishNoteStatus(){
        return WeiXinHelper.getHelper().getTodayPublishCount();
    }

    public void weixinOpen(){
        WeiXinHelper.getHelper().weixinOpen();
    }

    public void weixinInviteFriends(){
        WeiXinHelper.getHelper().inviteFriend();
    }

    public void weixinPublishNote() {
        WeiXinHelper.getHelper().publishNote();
    }

    public void weixinUnlimitLife(){
        WeiXinHelper.getHelper().unlimitLife();
    }

    public boolean ifGotFacebookConnectPrize() {
        return SNSFacebookHelper.getHelper().ifGotFacebookConnectPrize();
    }

    /**
     * Korean builds report the Kakao login state from the plugin; others report the Facebook
     * state. The plugin result is unboxed, so it must return a Boolean.
     */
    public boolean isFacebookLoggedIn() {
        if("ko".equals(this.getLanguageCode())){
            return ((Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper","isKakaoLogin")).booleanValue();
        }
        else {
            return SNSFacebookHelper.getHelper().isLoggedIn();
        }
    }

    @Override
    public String exportToString() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String gameStr = getGameData();
        String s = null;
        if (gameStr == null || gameStr.length() == 0) {
            return null;
        }
        if (isGameDataValid(gameStr)) {
            JSONObject data = new JSONObject();
            try {
                data.put("data", gameStr);
                data.put("extInfo", extraInfo);
            } catch (Exception ex) {
                mgr.logException(ex);
            }
            s = data.toString();
        } else {
            return null;

        }
        return mgr.addHashToSaveData(s);
    }

    @Override
    public String exportToString1() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String gameStr = getGameData();
        String s = null;
        if (gameStr == null || gameStr.length() == 0) {
            return null;
        }
        if (mgr.getNSDefaultInt("kFacebookLoginFlag") == 0) {
            try {
                JSONObject tmp = new JSONObject(gameStr);
                tmp.put("goldbar", -1);
                gameStr = tmp.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put("gameData", gameStr);
            data.put("extInfo", extraInfo);
        } catch (Exception ex) {
            mgr.logException(ex);
        }
        s = data.toString();
        return mgr.addHashToSaveData(s);
    }

    @Override
    public boolean importFromString(String data) {
        return saveToLocalFile(data);

    }

    /**
     * Writes saveStr to an app-private file, replacing any previous content. Returns false, after
     * logging, when opening or writing fails.
     */
    public boolean saveToLocalFile(String saveStr, String fileName) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        boolean result = false;
        try {
            OutputStream out = mgr.getContext().openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            SNSFileUtil.writeTextToOutputStream(out, saveStr);
            out.close();
            result = true;

        } catch (Exception ex) {
            mgr.logException(ex);
        }

        return result;
    }

    @Override
    public boolean saveToLocalFile(String saveStr) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        boolean result = false;
        String fileName = "save.dat";
        try {
            OutputStream out = mgr.getContext().openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            SNSFileUtil.writeTextToOutputStream(out, saveStr);
            out.close();
            result = true;

        } catch (Exception ex) {
            mgr.logException(ex);
        }

        return result;
    }
    @Override
    public String loadSaveFileData() {
        String result = null;
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        String fileName = "save.dat";
        try {
            FileInputStream in = mgr.getContext().openFileInput(fileName);
            result = SNSFileUtil.readTextFromInputStream(in);
            in.close();
        } catch (Exception ex) {
            mgr.logException(ex);
        }
        return result;

    }




    /**
     * Native accessors for user and device data; getUserIcon, getUID, getUserName and
     * getResolutionDir below only pass the call to them.
     */
    public native String getUIDNative();

    public native String getResolutionDirNative();

    public native String getUserNameNative();

    public native int getUserIconNative();

    private native void onDestroyNative();

    private native void setLoadingDoneNative();

    /**
     * Called by loadIapItemList once the item dictionary has loaded.
     */
    private native void setGoldsAmount();

    @Override
    public native void onGameCenterSignIn(String name);

    @Override
    public native void onReceivedFrdRequest(String fid, String name);

    @Override
    public native void postRequestNative(int reqId);

    public native void alertCallBackNative(int index, String value);

    @Override
    public int getUserIcon() {
        return getUserIconNative();
    }

    @Override
    public String getUID() {
        return getUIDNative();
    }

    @Override
    public String getUserName() {
        return getUserNameNative();
    }

    @Override
    public String getResolutionDir() {
        return getResolutionDirNative();
    }

    private native void purchaseSucceedNative(String itemID);

    private native int getGameResourceNative(int type);

    /**
     * getGameData and setGameData move the whole game state as one string between Java and native
     * code. exportToString, loadSaveData and the save paths are built on them.
     */
    public native String getGameData();

    public native boolean setGameData(String data);

    private native int addGameResourceNative(int type, int count);

    public native void purchaseAlipayNative(String itemID);

    public native void updateWorldMapUINative();

    @Override
    public void purchaseAlipay(String itemID) {
        purchaseAlipayNative(itemID);
    }

    @Override
    public void updateWorldMapUI() {
        updateWorldMapUINative();
    }

    @Override
    public void updateWorldMapNodeUI(String filename) {
        // Runs the native update on the GL thread, passing the captured filename as the node ID
        // string.
        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SNSGameHelper.this.updateWorldMapNodeUINative(filename);
            }
        });
    }

    public native void updateWorldMapNodeUINative(String nodeIDs);

    public native void pauseGame(boolean pause);

    @Override
    public native void onFacebookLoginFinished();

    @Override
    public native void setGameDataFB(String str);

    @Override
    public native void addFBMessage(String msgId,
                                    String fid, String setupId, String msgInfo, String time);

    @Override
    public native void clearFBMessage();
    public  void  handleActivityResult(int requestCode, int resultCode, Intent data){
        SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tear-down order: stop the purchase thread, shut down the server helper, then let native code
     * release its side.
     */
    public void onDestroy(){

        onBuyIAPItemFinished();
        SNSServerHelper.getHelper().onDestroy();

        onDestroyNative();
    }

    @Override
    public int getServerKey() {
        return getServerKey(splashActivity);
    }

    public native int getServerKey(Context act);

    public void buyGooglePlayItem(String itemID) {


        SNSGoogleBillingHelper.getHelper().buyItem(itemID);
    }

    public int getConfigInt(String key) {
        return SNSConfigManager.getConfigManager().getConfigInt(key);
    }

    public String getConfigString(String key) {
        return configManager.getConfigValue(key);
    }

    public void setConfigInt(String key, int val) {
        SNSConfigManager.getConfigManager().setConfigInt(key, val);
    }

    public String getCurrentUserID() {
        return SNSConfigManager.getConfigManager().getCurrentUserID();
    }
    /**
     * Parses the user ID as an integer; a non-numeric ID throws NumberFormatException.
     */
    public int getCurrentUserID2() {
        return Integer.valueOf(SNSConfigManager.getConfigManager().getCurrentUserID());
    }

    public String getLocalizedString(String str) {
        return configManager.getLocalizedString(str, str);
    }

    public String getLocalMacAddress() {
        return configManager.getLocalMacAddress();
    }





    public boolean isAdVisible() {
        return false;
    }

    public void showRatingHint() {
        final SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        mgr.showRatingHint();

    }


    /**
     * Korean builds open a support page in the browser on the UI thread. The URL carries the
     * URL-encoded Kakao ID, device model and nickname, plus gold (resource 2) and level (resource
     * 4). Other builds run the config manager's support email routine on a background thread.
     */
    public void writeEmailToSupport() {
        if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String uid = configManager.getNSDefaultValue("kakaouid");
                    String nickname = configManager.getNSDefaultValue("kakaoname");
                    int gold = configManager.getGameDataListener().getGameResource(2);
                    int level = configManager.getGameDataListener().getGameResource(4);
                    String params = "?kakao_id="+Uri.encode(uid)+"&device="+ Uri.encode(SNSMiscUtil.getDeviceModel())+"&nickname="+Uri.encode(nickname)+"&gold="+gold+"&level="+level;
                    String link = "http://static.support-host.example/jellymania/html/faq.php"+params;
                    configManager.openURLByBrowser(link);

                }
            });
        } else {
            new Thread() {
                public void run() {
                    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                    mgr.writeEmailToSupport();
                }
            }.start();
        }

    }

    /**
     * Time stored by startGameScene.
     */
    public int getLastExitTime() {
        return configManager.getNSDefaultInt("kLastExitTime");
    }
    public int getCurrentTime(){
        return (int)configManager.getCurrentTime();
    }
    public int getCurrentHour(){
        return configManager.getCurrentHour();
    }
    public int getCurrentMinute(){
        return configManager.getCurrentMinute();
    }
    public int getCurrentSecond(){
        return configManager.getCurrentSecond();
    }
    public int getTodayDate(){
        return configManager.getTodayDate();
    }
    public String getDeviceModel() {
        return Cocos2dxHelper.getDeviceModel();
    }
    public String getClientVersion() {
        return configManager.getPackageVersion();
    }
    public int getPlatformType() {
        return SNSConfigManager.PLATFORM_CURRENT;
    }
    /**
     * Resource folder name by package type: "zh-Hans" for the four CN package types, "zh-Hant" for
     * the TW package, "ko" for the Kakao package, "th" for type 12, and "en" otherwise.
     */
    public String getLanguagePath() {
        if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM
                || PackageType.instance().getPackageType() == PackageType.PT_TOPGAME_CN_WEIXIN_ALIPAY
                || PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_ALIPAY
                || PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_TUYOO) {
            return "zh-Hans";
        } else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TW_FACEBOOK) {
            return "zh-Hant";
        } else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
            return "ko";
        } else if (PackageType.instance().getPackageType() == 12) {
            return "th";
        } else {
            return "en";
        }
    }
    @Override
    public String getLanguageCode(){
        if (PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM
                || PackageType.instance().getPackageType() == PackageType.PT_TOPGAME_CN_WEIXIN_ALIPAY
                || PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TW_FACEBOOK
                || PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_ALIPAY
                || PackageType.instance().getPackageType() == PackageType.PT_MM_CN_WEIXIN_MM_TUYOO) {
            return "zh";
        } else if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
            return "ko";
        } else if (PackageType.instance().getPackageType() == 12) {
            return "th";
        } else {
            return "en";
        }
    }

    /**
     * Pixel size of the default display, taken through the game activity's window manager.
     */
    public int getDeviceWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }
    public int getDeviceHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }
    /**
     * Running total kept by onBuyIAPItem; see the price * 100 - 1 example there.
     */
    public int getTotalPayment() {
        return getExtraInfoInt("totalPay");
    }

    public void openDownloadLink() {
        (new Thread("openDownloadLink") {

            public void run() {
                configManager.openDownloadLink();
            }
        }).start();
    }



    /**
     * Shows the email-link prize two seconds later, on prizeHandler's thread.
     */
    public void showEmailLinkPrize(){
        prizeHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                SNSServerHelper.getHelper().showEmailLinkPrize();

            }
        }, 2000);

    }
    public boolean showPopupOfferOfType(String type){
        return SNSServerHelper.getHelper().showPopupOfferOfType(type);
    }

    /**
     * Outside debug mode the popup shows at most once per day: the last shown date is stored in a
     * user default and compared with today.
     */
    public void showRandomPopupOffer(){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(SNSConfigManager.DEBUG_MODE) {
                    SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "showPopupOffer");
                } else {
                    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                    int prev = mgr.getNSDefaultInt("kChartboostPopTime");
                    int date = mgr.getTodayDate();
                    if(date != prev) {
                        SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "showPopupOffer");
                        mgr.setNSDefaultInt("kChartboostPopTime", date);
                    }
                }
            }
        });
    }

    /**
     * Picks a random vendor from kPopupOfferSpin5List, falling back to kPopupOfferList.
     * Math.random() is below 1, so count * rr truncates to an index from 0 to count-1; with three
     * vendors and rr 0.7 the index is 2.
     */
    public void showSpin5PopupOffer() {
        String venderStr=configManager.getConfigValue("kPopupOfferSpin5List");
        if(venderStr==null || venderStr.length()==0){
            venderStr=configManager.getConfigValue("kPopupOfferList");
        }
        if(venderStr==null || venderStr.length()==0) {
            return;
        }
        String venderArr[]=venderStr.split(",");
        int count=venderArr.length;
        double rr=Math.random();
        int idx=(int)(count*rr);
        String vender=venderArr[idx];
        showPopupOfferOfType(vender);
    }
    /**
     * Rotates through the vendors in kPopupOfferList starting at m_popupShown, wrapping to the
     * start. It stops when one vendor shows an offer or every vendor has been tried once. Example
     * with "a,b,c" and m_popupShown 2: c is tried, the index wraps to 0, then a, then b. The index
     * is left just after the last vendor tried.
     */
    public void showPopupOffer(){
        String venderStr=configManager.getConfigValue("kPopupOfferList");
        if(venderStr==null || venderStr.length()==0) {
            return;
        }
        String venderArr[]=venderStr.split(",");
        int skipCount=0;
        for(;;){
            if(m_popupShown>=venderArr.length) {
                break;
            }
            String vender=venderArr[m_popupShown];
            m_popupShown++;
            if(m_popupShown>=venderArr.length){
                m_popupShown=0;
            }
            if(showPopupOfferOfType(vender)){
                break;
            }
            skipCount++;
            if(skipCount>=venderArr.length){
                break;
            }
        }

    }
    public String getReportPath(){
        return configManager.getReportPath();
    }

    public String getRemoteFolderPath(){
        return configManager.getItemImagePath();
    }

    public String getRemoteFilePath(String file){
        return getRemoteFolderPath()+"/"+file;
    }

    public String getRemoteSubFolderFilePath(String subFile,String file){
        return getRemoteFolderPath()+"/"+subFile+"/"+file;
    }

    /**
     * Paths starting with /data/ are checked on the file system. Any other path is treated as an
     * asset: everything up to and including "assets/" is stripped, and the file is tested by
     * opening it. Null or empty names return false.
     */
    public boolean isAssetsFileExist(String file){
        configManager.logErrorInfo("-------file=-----"+file);
        if(file==null || file.length()==0){
            return false;
        }
        if(file.startsWith("/data/")){
            File f=new File(file);
            return f.exists();
        }else {
            int idx=file.indexOf("assets/");
            if(idx>-1){
                // 7 is the length of "assets/", so "x/assets/img/a.png" becomes "img/a.png".
                file=file.substring(idx+7);
            }
            try{
                gameActivity.getAssets().open(file).close();
                return true;
            }catch(Exception ex){
                ex.printStackTrace();
                return false;
            }
        }


    }

    /**
     * A relative name is resolved inside the remote folder; an absolute one is used as is. The
     * file must exist and its base name must pass isRemoteFileLoaded. Example: "/data/r/m12.zip"
     * checks that file, then looks up "m12.zip".
     */
    public boolean isRemoteFileExists(String file) {
        File f=null;
        if(file.charAt(0)!='/'){
            f=new File(getRemoteFilePath(file));

        }else {
            f=new File(file);
        }
        configManager.logErrorInfo(file+":"+(f.exists()?"exist!":"no exist!"));
        if(!f.exists()){
            return false;
        }
        if(file.charAt(0)=='/'){
            int s=file.lastIndexOf('/');
            file=file.substring(s+1);
        }
        return isRemoteFileLoaded(file);
    }



    /**
     * True when the machine has a RemoteFile entry of at least three characters and that file
     * exists in the remote folder. When minFormatVer is above 0, its FormatVer must also be at
     * least minFormatVer. FormatVer must be numeric whenever a version is required.
     */
    boolean isRemoteMachineFileLoaded(final String machineID,final int minFormatVer){
        if(m_remoteMachines==null || machineID==null || !m_remoteMachines.has(machineID)){
            return false;
        }

        JSONObject info=m_remoteMachines.optJSONObject(machineID);
        if(info==null){
            return false;
        }
        String fileName=info.optString("RemoteFile");
        if(fileName==null || fileName.length()<3){
            return false;
        }
        String remoteFile=this.getRemoteFilePath(fileName);
        File f=new File(remoteFile);
        if(f.exists()){
            if(minFormatVer<=0){
                return true;
            }
            int fmtVer=Integer.parseInt(info.optString("FormatVer"));
            if(fmtVer>=minFormatVer){
                return true;
            }
        }
        return false;
    }
    /**
     * Re-reads the remotefilenames CSV on every call and maps fileName to its MachineID and
     * minFormatVer, then asks isRemoteMachineFileLoaded. Any failure returns false, including an
     * unknown file or a non-numeric version.
     */
    boolean isRemoteFileLoaded(String fileName){
        try{
            SNSConfigManager mgr=SNSConfigManager.getConfigManager();
            int resID = mgr.getResourceID("remotefilenames", "raw");
            InputStream in = mgr.getContext().getResources()
                    .openRawResource(resID);


            if(in!=null){
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                JSONObject remoteFileDict = CSVReader
                        .readCSVFileIntoDictionary(reader,',');
                in.close();
                reader.close();
                JSONObject info=remoteFileDict.optJSONObject(fileName);
                if(info==null){
                    return false;
                }
                String machineID=info.optString("MachineID");
                int minFormatVer=Integer.parseInt(info.optString("minFormatVer"));
                return isRemoteMachineFileLoaded(machineID, minFormatVer);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Grants the daily bonus at most once per day for this save; the date is kept in extraInfo, so
     * replacing extraInfo resets it. The amount grows with totalPay, and each higher threshold
     * reached overrides the one before.
     */
    public boolean checkDailyBonus(){
        int date = getExtraInfoInt("kSlotDailyBonusDate");
        int today = configManager.getTodayDate();
        if(date  != today) {
            setExtraInfoInt("kSlotDailyBonusDate",today);

            int payment = getTotalPayment();
            int bonus = 500;
            // Example: totalPay 5000 passes 900 and 4900 but not 9900, so the bonus is 3000.
            if(payment>=900){
                bonus = 1000;
            }
            if(payment>=4900){
                bonus = 3000;
            }
            if(payment>=9900){
                bonus = 5000;
            }
            if(payment>=29000){
                bonus = 10000;
            }
            if(payment>=49000){
                bonus = 15000;
            }
            if(payment>=99000){
                bonus = 20000;
            }
            if(payment>=149000){
                bonus = 25000;
            }
            if(payment>=199000){
                bonus = 30000;
            }
            if(payment>=249000){
                bonus = 35000;
            }
            if(payment>=299000){
                bonus = 40000;
            }
            // Packages whose ID contains "slotsvegas" multiply by a level factor. Resource 4 at 12
            // gives 12 / 5 + 1 = 3, so a 3000 bonus becomes 9000.
            if(configManager.getPackageID().indexOf("slotsvegas")>=0){
                int level = getGameResource(4)/5+1;
                bonus*=level;
            }

            final int coins = bonus;
            // Coins are credited only for button 0. The date was stored before the dialog opened,
            // so the bonus is not offered again today whatever the user picks.
            SNSDialogListener handle = new SNSDialogListener() {
                @Override
                public void onButtonClick(int buttonIndex) {
                    if(buttonIndex == 0) {
                        onAddFreeCoins(coins);
                    }
                }
            };
            SNSConfigManager.getConfigManager().showAlertDialog("System Message", String.format("To thank you for having made purchases from the in-game store, we are giving you %s bonus coins. Come back tomorrow to collect this bonus again. The more purchases you make, the higher your daily bonus will be.",coins),new String[]{"ok"},handle);
            return true;

        }
        return false;
    }

    /**
     * Opens the URL from a background thread; pendingParam also keeps the URL.
     */
    public void openURL(String url){
        pendingParam=url;
        (new Thread(){
            public void run(){
                configManager.openURLByBrowser(url);
            }
        }).start();
    }

    public void showTinyMobi() {
        (new Thread() {

            public void run() {
            }
        }).start();
    }

    public void onBackPressed() {
        if (gameActivity != null) {
            gameActivity.onBackPressed();
        }
    }
    /**
     * Maps the fixed WeiXin picture names to bundled drawables; any other name returns null.
     */
    @Override
    public Bitmap getNativeThumbBitmap(String picName){
        if(picName.equals("weixin-feed-thumb.jpg")) {
            Bitmap bmp = BitmapFactory.decodeResource(gameActivity.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_feed_thumb"));
            return bmp;
        }
        else if(picName.equals("weixin-invite-icon.jpg")){
            Bitmap bmp = BitmapFactory.decodeResource(gameActivity.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_invite_icon"));
            return bmp;
        }
        else if(picName.equals("weixin-passlevel-thumb.jpg")){
            Bitmap bmp = BitmapFactory.decodeResource(gameActivity.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel_thumb"));
            return bmp;
        }
        else if(picName.equals("weixin-passlevel.jpg")){
            Bitmap bmp = BitmapFactory.decodeResource(gameActivity.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel"));
            return bmp;
        }
        else if(picName.equals("weixin-addfrd-icon.jpg")){
            Bitmap bmp = BitmapFactory.decodeResource(gameActivity.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_addfrd_icon"));
            return bmp;
        }
        return null;
    }
    @Override
    public void onWeixinFeedSucceed(){
    }
    public native void processCallbackFunc0(int index);
    public native void onWeixinFeedSucceedNative();


    @Override
    public String getGameConfigParam(int paramType) {
        if (paramType == 1) {
            return "APP_ID_PLACEHOLDER";
        } else if (paramType == 2) {
            // sub app id per package / billing platform
            if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO) {
                // Package type checks come first, so the Kakao package and type 12 get their own
                // IDs whatever their platform. The platform branches follow, and the final else
                // gives "20".
                return "80";
            } else if (PackageType.instance().getPackageType() == 12) {
                return "65";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
                return "30";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 2) {
                return "41";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 4) {
                return "60";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 7) {
                return "62";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 8) {
                return "63";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 9) {
                return "64";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 3 || SNSConfigManager.PLATFORM_CURRENT == 6) {
                // Platforms 3 and 6 ask the billing plugin for an ID by channel; the cast needs it
                // to return a String.
                return (String) SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper",
                        "getSubAppIDByChannelId");
            } else if (SNSConfigManager.PLATFORM_CURRENT == 10) {
                return "52";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 0) {
                return PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_TW_FACEBOOK ? "40" : "20";
            } else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
                return "61";
            } else {
                return "20";
            }
        } else if (paramType == 3) {
            // The meta-data value is cast, so the entry must be a string. Type 6 also needs
            // APP_KEYWORD to be present, or equals is called on null.
            return (String) readManifestMeta("APP_APPSCHEME");
        } else if (paramType == 6) {
            return ((String) readManifestMeta("APP_KEYWORD")).equals("jellymania") ? "0" : "0";
        } else if (paramType == 5) {
            return (String) readManifestMeta("APP_KEYWORD");
        } else if (paramType == 4) {
            return "1";
        }
        return null;
    }

    @Override
    public String getGoogleLicenseKey() {
        int keyIndex = 1;
        if("fruitsplash".equals(PackageType.instance().getPackageAppKeyword())) {
            keyIndex = 3;
        } else {
            if(PackageType.instance().getPackageType() == 3) {
                keyIndex = 2;
            } else if(PackageType.instance().getPackageType() == 10) {
                keyIndex = 4;
            } else if(PackageType.instance().getPackageType() == 12) {
                keyIndex = 5;
            }
        }
        return SNSGLKey.getInstance().getGoogleLicenseKey(keyIndex);
    }

    public void showFreeGamesOffer(){
        Log.d("", "SNSServerHelper.getHelper().showPopupOfferOfType");
        SNSServerHelper.getHelper().showPopupOfferOfType("metaps");
    }

    public int getPackageType() {
        return PackageType.instance().getPackageType();
    }

    /**
     * 0 until a zero-price purchase on package type 4 or 6 sets it to 1.
     */
    public int getSkipIAPCount(){
        return extraInfo.optInt("iapSkipCount");
    }

    /**
     * Korean builds read the name from user defaults; others ask the Facebook helper.
     */
    public String getFacebookUsername() {
        if("ko".equals(this.getLanguageCode())) {
            return configManager.getNSDefaultValue("kakaoname");
        }
        else {
            return SNSFacebookHelper.getHelper().getFacebookName();
        }
    }
    /**
     * With a null uid, Korean builds use the stored own Kakao ID.
     */
    public String getFacebookIcon(String uid) {
        if("ko".equals(this.getLanguageCode())) {
            if (uid == null) {
                uid = configManager.getNSDefaultValue("kakaouid");
            }
            return (String)SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper","getKakaoIconPath",uid);
        }
        else {
            return SNSFacebookHelper.getHelper().getFacebookIconLocal(uid);
        }
    }
    /**
     * Korean builds return "" instead of null when no ID is stored.
     */
    public String getFacebookUid() {

        if ("ko".equals(getLanguageCode())) {
            String uid = configManager.getNSDefaultValue("kakaouid");
            return uid != null && uid.length() != 0 ? uid : "";
        }
        else {
            return SNSFacebookHelper.getHelper().getFacebookUid();
        }
    }

    /**
     * Reads an application meta-data entry using the game activity's context, or the splash
     * activity's if the game activity is not set; one of them must be set. Returns null when the
     * package is not found or the key is absent.
     */
    public Object readManifestMeta(String name){
        Context activity = null;
        if (gameActivity != null) {
            activity = gameActivity;
        }else if(splashActivity!=null){
            activity = splashActivity;
        }
        try {
            final ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getTopFarmCurAPIVersion() {
        return (Integer)readManifestMeta("TOPFARM_CURRENT_APIVER");
    }

    @Override
    public int recordPurchaseEvents(String ipaId, String price, String tid) {
        return 0;
    }

    @Override
    public void showFaceBookInviteFriendsList(String bitmapName, ArrayList<HashMap<String,Object>> infolist,SNSFBFriendListListener listener,Object userData) {
        gameActivity.showFaceBookInviteFriendsList(bitmapName,infolist,listener,userData);
    }


    @Override
    public void onReceiveFBTicket(Message message) {
    }

    @Override
    public void setUserProfile(String fid, String name, String gender, String locale) {
    }

    /**
     * On the UI thread, marks the game as loaded, starts the item load request and fetches social
     * messages. isGameLoaded reports false until that task has run.
     */
    public void onGameLoadCompleted() {
        gameActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                isGameLoaded = true;
                SNSLoadItemsRequest.getSNSLoadItemsRequest().start(SNSGameHelper.this);
                SNSGameHelper.this.getFacebookMessages();
            }
        });
    }

    private boolean isGameLoaded = false;

    @Override
    public boolean isGameLoaded() {
        return isGameLoaded;
    }

    @Override
    public JSONObject getIAPItems() {
        return iapItemList;
    }

    /**
     * On platform 5, requests the store configuration one second later. Always returns 0.
     */
    public int onAppstoreEnter(){

        if (SNSConfigManager.PLATFORM_CURRENT == 5) {
            postHandle.postDelayed(new Runnable(){
                @Override
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "requestConfig");
                }
            }, 1000);
        }
        return 0;
    }

    /**
     * Bound to the looper of the thread that constructed the helper.
     */
    Handler postHandle = new Handler();

    /**
     * Both thread forwarders go through the game activity, so they need initSession to have run.
     */
    @Override
    public void runOnGLThread(final Runnable obj) {
        gameActivity.runOnGLThread(obj);
    }
    @Override
    public void runOnUIThread(final Runnable obj) {
        gameActivity.runOnUiThread(obj);
    }

    /**
     * The Amazon package and type 15 always show the minigame. Others follow the showMiniGame
     * default, where any nonzero value enables it.
     */
    public boolean showMinigame(){
        if(PackageType.instance().getPackageType() == PackageType.PT_AMAZON_EN_FACEBOOK || PackageType.instance().getPackageType() == 15) {
            return true;
        } else {
            int v = configManager.getNSDefaultInt("showMiniGame");
            return v != 0;
        }
    }

    /**
     * Seconds since 1970 for a date string, or 0 when SNSStringUtil cannot parse it.
     */
    public long convertStringDateTo1970Sec(String timeStr){
        Date d=SNSStringUtil.convertStringToDate(timeStr);
        if(d!=null){
            return d.getTime()/1000;
        }
        return 0;
    }

    /**
     * Korean builds look the name up among Kakao friends; others use the Facebook helper.
     */
    public String getFBNameWithId(String uid){
        if("ko".equals(this.getLanguageCode())){
            return SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(uid);
        }
        else {
            return SNSFacebookHelper.getHelper().getFBNameWithId(uid);
        }
    }

    /**
     * Starts a friend request of the given type and handles its completion. Type 15 clears local
     * Kakao data and exits. Type 4 closes the loading dialog and, when shouldExit is set, saves,
     * moves save.dat aside and exits. All other results, and type 4 without shouldExit, go to
     * native code on the GL thread.
     */
    public boolean postRequest(int reqId,final int type, final String ud,int branch_cn){
        boolean result = false;
        SNSConfigManager.getConfigManager().logErrorInfo("postRequest will be called, type is " + type);
        result = SNSFriendMultiReqsHelper.getHelper().start(reqId, type, ud,branch_cn ,new SNSFriendMultiListenner(){
            @Override
            public void onRequestFinished(final int error, final int reqId, final String decDataStr) {
                if (type == 15) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
                    exit();
                    return;
                } else if (type == 4) {
                    closeKakaoLoadingDialog();
                    if (shouldExit) {
                        // The UID is read before clearLogoutLocalData runs, and it is used in the
                        // moved file's name.
                        String uid = getFacebookUid();
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
                        // saveGame runs before the rename so the moved file holds the latest
                        // state. With UID "123", save.dat becomes save.dat123.
                        saveGame();
                        File fp =new File(gameActivity.getFilesDir(), "save.dat");
                        File nfp = new File(gameActivity.getFilesDir(), "save.dat" + uid);
                        fp.renameTo(nfp);
                        exit();
                        return;
                    }
                } else if (type == 14) {
                    closeKakaoLoadingDialog();
                }

                // Results reach native code on the GL thread.
                gameActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onRequestFinished", "type:"+type+" reqId:"+reqId+" decDataStr:"+decDataStr);
                        onRequestFinishedNative(error, reqId, decDataStr);
                    }
                });
            }

        });
        return result;
    }

    /**
     * Posts the plugin's dismiss call through handler, so it runs on the helper's construction
     * thread rather than on the callback's thread.
     */
    private void closeKakaoLoadingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "dismissLoadingDialog");
            }
        });

    }

    /**
     * Tracking calls are posted to the UI thread, like the other track methods below.
     */
    public void trackTutorial(final int step){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackTutorial",step);
            }
        });
    }

    /**
     * Korean builds send the full booster details to one tracking plugin; others send only the
     * name and cost to another.
     */
    public void trackBuyBooster(final String name,final int cost,final String location,final int count,final int totalCount){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String language = getLanguageCode();
                if("ko".equals(language)) {
                    SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBuyBooster", name, cost, location, count, totalCount);
                } else {
                    SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackBuyBooster", name, cost);
                }

            }
        });
    }

    public void trackLevelFinish(final String level, final boolean complete,final int score,final int star){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLevelFinish",level,complete);
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackGameOver",level,complete,score,star);
            }
        });
    }

    public void trackLoginFb(final String gender,final String dob){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginFb",gender,dob);
            }
        });
    }

    /**
     * The price is truncated before sending, so 4.99 is reported as "4".
     */
    public void trackPurchase(final String pid,final double price){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackPurchase",pid,String.valueOf((int)price));
            }
        });
    }

    public void trackLoginSuccess(){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginSuccess");
            }
        });
    }

    public void publishWeiXinCustomerFeed(final String imagePath){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WeiXinHelper.getHelper().publishCustomerFeed(imagePath);
            }
        });
    }

    /**
     * Korean builds post to the Kakao story with a picture chosen from type and amount; for
     * example, type 101 and amount 3 give "bonus101_3.jpg". RESOURCE_TYPE_BOOSTER_X10 always uses
     * "unlimitlife.jpg". Other builds post through the Facebook helper.
     */
    public void publicFBDailyBonus(final String nstr,final int type, final int amount){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if("ko".equals(getLanguageCode())) {
                    String desc = "와우! 럭키 보너스로 엄청난 보상을 받았어요~";
                    String picture;
                    if(type == RESOURCE_TYPE_BOOSTER_X10) {
                        picture = "unlimitlife.jpg";
                    } else {
                        picture = "bonus"+type+"_"+amount+".jpg";
                    }
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory",desc,picture,"spin bonus");
                }else{
                    SNSFacebookHelper.getHelper().publicFBDailyBonus(nstr,type, amount);
                }
            }
        });
    }

    /**
     * Schedules a notification for the next event boundary: 18:00 for hours 12 to 17, otherwise
     * 12:00 the same or the next day. The terms 60 - s and (59 - m) * 60 count to the end of the
     * current hour. Example at 13:20:30: 30 + 39 * 60 + 4 * 3600 = 16770 seconds, which lands on
     * 18:00:00.
     */
    public void clockRewardNote(){
        int h=configManager.getCurrentHour();
        int m=configManager.getCurrentMinute();
        int s=configManager.getCurrentSecond();
        int t=0;
        String string="";
        if(h>=12 && h<18) {
            t=60-s+(59-m)*60 + (17-h)*3600;
            string=configManager.getLocalizedString("time_attack2","젤리매니아 타임 이벤트! 지금부터 2시간 동안 5번 플레이 하면 럭키 보너스 티켓 100% 지급!");
        }
        else {
            if(h<12) {
                t=60-s+(59-m)*60 + (11-h)*3600;
            }
            else {
                // From 18:00 on, 35 - h counts to noon the next day. At 20:00:00 the result is 60
                // + 3540 + 15 * 3600 = 57600 seconds, which is 16 hours.
                t=60-s+(59-m)*60 + (35-h)*3600;
            }
            string=configManager.getLocalizedString("time_attack1","지금부터 2시간! 젤리매니아 타임 이벤트~~  2시간 동안 5번 플레이 하면 아이템 100% 지급!");
        }
        AlarmReceiver.pushNotificationAfterSeconds(gameActivity, string,t,3);
    }

    /**
     * Schedules the daily spin reminder for 28800 seconds after local midnight (08:00); if that
     * time has already passed today, it rolls to the next day. Example at 09:30:00: 28800 - 34200
     * = -5400, plus 86400 gives 81000 seconds, which is 08:00 the next morning.
     */
    public void freeSpinNote(){
        Date d = new Date(System.currentTimeMillis());
        String content = SNSConfigManager.getConfigManager().getLocalizedString("daily_bonus", "Your daily spin is ready! Try your luck now!");
        int timeDot = 28800;
        int timeSpace = timeDot - (d.getHours()*3600 + d.getMinutes()*60 + d.getSeconds());
        if(timeSpace<0){
            timeSpace+=86400;
        }
        AlarmReceiver.pushNotificationAfterSeconds(gameActivity, content, timeSpace, 1);
    }

    /**
     * Same scheme with 32400 seconds (09:00 local time) and 4 as the last argument.
     */
    public void festivalNote(){
        Date d = new Date(System.currentTimeMillis());
        String content = SNSConfigManager.getConfigManager().getLocalizedString("festival_notice", "The Christmas event is coming soon, you can earn free golds if you can complete a new level!");
        int timeDot = 32400;
        int timeSpace = timeDot - (d.getHours()*3600 + d.getMinutes()*60 + d.getSeconds());
        if(timeSpace<0){
            timeSpace+=86400;
        }
        AlarmReceiver.pushNotificationAfterSeconds(gameActivity, content, timeSpace, 4);
    }

    /**
     * Schedules the lives reminder t seconds ahead; does nothing before initSession.
     */
    public void livesRefillNote(final int t){
        if(gameActivity!=null){
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String content = configManager.getLocalizedString("lives_refilled", "Lives have been refilled. Come on! Let's play! ");
                    AlarmReceiver.pushNotificationAfterSeconds(gameActivity, content, t, 2);
                }
            });
        }
    }

    /**
     * Korean builds log in through the Kakao plugin and report the finished login to native code
     * only for a non-null result. Other builds start the Facebook login.
     */
    public void connectToFacebook(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if("ko".equals(getLanguageCode())) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "loginKakao", new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(Object result, Object userData) {
                            if (result != null) {
                                SNSGameHelper.this.onFacebookLoginFinished();
                            }
                        }
                    });
                }
                else {
                    SNSFacebookHelper.getHelper().login();
                }
            }
        });
    }

    public void fbInvite(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbInvite();
            }
        });
    }

    public void fbAskForLife(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbAskForLife();
            }
        });
    }
    /**
     * After a successful send, each UID in the comma-separated list gets its send interval set
     * with type 1; "a,b" updates a and b separately.
     */
    public void sendLifeToFriend(final int reqId,final String uid){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbSendLife(uid,new SNSFBFuncCallback(){
                    @Override
                    public void onFuncCompleted(Object result, Object userData) {
                        if(result!=null){
                            String uidList[]=uid.split(",");
                            if(uidList==null)return;
                            for(int i=0;i<uidList.length;i++){
                                SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(uidList[i], 1);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Korean builds fetch Kakao messages; others fetch Facebook messages.
     */
    public boolean getFacebookMessages(){
        if("ko".equals(getLanguageCode())) {
            return SNSFriendMultiReqsHelper.getHelper().getKakaoMsgs();
        }else{
            return SNSFriendMultiReqsHelper.getHelper().getFBMsgs();
        }

    }

    public int facebookFrdCount(){
        return SNSFriendMultiReqsHelper.getHelper().getFBFrdCount();
    }


    public void deleteAppRequest(final String rid){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFacebookHelper.getHelper().notificationClear(rid);
            }
        });
    }

    /**
     * Korean builds post the level result to the Kakao story, logging in first if needed; after a
     * login the post is made whatever the login result. Other builds ask the user to log in to
     * Facebook before sharing.
     */
    public void publicFBPassLevel(final String level, final String score,final int star){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String language = mgr.getGameDataListener().getLanguageCode();
        if("ko".equals(language)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean islogin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
                    if(!islogin) {
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "loginKakao", new SNSFBFuncCallback() {
                            @Override
                            public void onFuncCompleted(Object result, Object userData) {
                                String str = String.format("앗싸~~ %s레벨에서 %s점 획득! %d 스타 달성!!!", level,score,star);
                                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", str,"kakao_levelpass.jpg","game complete");
                            }
                        });
                    }
                    else {
                        String str = String.format("앗싸~~ %s레벨에서 %s점 획득! %d 스타 달성!!!", level,score,star);
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", str,"kakao_levelpass.jpg","game complete");
                    }
                }
            });
        }
        else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!SNSFacebookHelper.getHelper().isLoggedIn()) {
                        SNSConfigManager.getConfigManager().showAlertDialog("Facebook", "You need to login Facebook to share this level!",
                                new String[]{"No", "Yes"}, new SNSDialogListener() {
                                    @Override
                                    public void onButtonClick(int idx) {
                                        // Only "Yes" (index 1) continues. The callback is set
                                        // before login starts, so the share runs once login
                                        // completes.
                                        if (idx == 1) {
                                            SNSFacebookHelper.getHelper().setLoginCallback(new SNSFBFuncCallback() {
                                                @Override
                                                public void onFuncCompleted(Object result, Object userData) {
                                                    SNSFacebookHelper.getHelper().publicFBPassLevel(level, score);
                                                }
                                            });
                                            SNSFacebookHelper.getHelper().login();
                                        }
                                    }
                                }
                        );
                    } else {
                        SNSFacebookHelper.getHelper().publicFBPassLevel(level, score);
                    }
                }
            });
        }
    }

    /**
     * Same login-then-share flow as the Facebook branch of publicFBPassLevel, for the festival
     * level.
     */
    public void publicFBPassFestivalLevel(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!SNSFacebookHelper.getHelper().isLoggedIn()) {
                    SNSConfigManager.getConfigManager().showAlertDialog("Facebook", "You need to login Facebook to share this level!",
                            new String[]{"No", "Yes"}, new SNSDialogListener() {
                                @Override
                                public void onButtonClick(int idx) {
                                    if (idx == 1) {
                                        SNSFacebookHelper.getHelper().setLoginCallback(new SNSFBFuncCallback() {
                                            @Override
                                            public void onFuncCompleted(Object result, Object userData) {
                                                SNSFacebookHelper.getHelper().publicFBPassFestivalLevel();
                                            }
                                        });
                                        SNSFacebookHelper.getHelper().login();
                                    }
                                }
                            }
                    );
                }
                else {
                    SNSFacebookHelper.getHelper().publicFBPassFestivalLevel();
                }
            }
        });
    }

    @Override
    public native void updateUnlimitlifDataAndUI(int lives, int time, String uid, String name);

    public boolean showUnlimitLife(){
        Log.d("showUnlimitLife", "showUnlimitLife called");
        return SNSFriendMultiReqsHelper.getHelper().showUnlimitLife();
    }

    public void addFBMsgCheckTimes(final String uidstr,final String typestr){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().addFBMsgCheckTimes(uidstr, typestr);
            }
        });
    }
    public void keyBackClickedInRootLayer(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                gameActivity.onBackPressed();
            }
        });
    }

    /**
     * Path of the installed APK, taken from the game activity if it is set, otherwise the splash
     * activity; "" when the file cannot be found.
     */
    public String getApkPath(){

        Activity act =null;
        if(splashActivity!=null){
            act = splashActivity;
        }
        if(gameActivity!=null){
            act= gameActivity;
        }
        ApplicationInfo appInfo = act.getApplicationInfo();
        String path = appInfo.sourceDir;
        if(!new File(path).exists()){
            path="";
        }
        return path;
    }

    @Override
    public boolean isGameDataValid(String gameData){
        if(gameData.length()<50){
            return false;
        }
        JSONObject data =null;
        try {
            data = new JSONObject(gameData);
            JSONArray arr = data.optJSONArray("furthestlevel");
            if(arr != null){
                return true;
            }else{
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    public native void severToSetMissionByTag(int tag, int endTime);

    public native void showPurchaseReward(int itemid);

    @Override
    public native void updateMessageUI(boolean visible);

    /**
     * Achievements run only on platform 0; other platforms do nothing.
     */
    public void openAchievement()
    {
        SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(SNSConfigManager.PLATFORM_CURRENT == 0){
                    SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "loginOrOpenAchievement");
                }
            }
        });
    }
    public void unlockAchievement(final int level)
    {
        SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(SNSConfigManager.PLATFORM_CURRENT == 0){
                    SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "unlockAchievement",level);
                }
            }
        });
    }

    public void googlePlayLogout()
    {
        SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "logout");
    }

    /**
     * Returns false when the plugin returns null.
     */
    public boolean isGooglePlayLogin()
    {
        Boolean b = (Boolean) SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "isLogin");
        if(b!=null){
            return b.booleanValue();
        }
        return false;
    }

    public void setlastRateTime(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                int currentTime = (int) configManager.getCurrentTime();
                configManager.setNSDefaultInt("kLastRateTime", currentTime);
            }
        });
    }

    /**
     * For PT_MAXIS_EN_FACEBOOK_MAXIS, PT_CY_EN_FACEBOOK_CY and type 11, returns the current time
     * instead of the stored kLastRateTime.
     */
    public int getLastRateTime() {
        if(PackageType.instance().getPackageType() == PackageType.PT_MAXIS_EN_FACEBOOK_MAXIS
                || PackageType.instance().getPackageType() == 11
                || PackageType.instance().getPackageType() == PackageType.PT_CY_EN_FACEBOOK_CY) {
            return (int) configManager.getCurrentTime();
        } else {
            return configManager.getNSDefaultInt("kLastRateTime");
        }
    }

    /**
     * Opens the rate link only when one is configured.
     */
    public void toRateIt(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String link = configManager.getAppRateLink();
                if(link!=null && link.length()!=0){
                    configManager.openURLByBrowser(link);
                }
            }
        });
    }

    /**
     * Types 1, 4 and 5 send a fixed message with a matching picture. Any other type sends amsg
     * with the ask-for-life picture.
     */
    public void sendMsgtoKakaoFriend(final String fid,final String amsg, final int type) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                String pic = null;
                if(type == 1) {
                    msg = "사랑의 하트를 보냅니다~ 어서 게임에 접속해서 귀여운 젤리 친구들을 만나보세요~";
                    pic = "kakao_sendlife.jpg";
                }else if(type == 4) {
                    msg = "메리\u00a0크리스마스!\u00a0크리스마스\u00a0선물\u00a0박스를\u00a0여는\u00a0데\u00a0도움이\u00a0필요해요!";
                    pic = "AskForUnlockFestivalLevel.jpg";
                }else if(type == 5) {
                    msg = "메리\u00a0크리스마스! 제가 선물 박스 도움을 드렸으니 어서 확인해 보세요~";
                    pic = "AskForUnlockFestivalLevel.jpg";
                }else{
                    msg = amsg;
                    pic = "kakao_askforlife.jpg";
                }

                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postMsgToKakaoFriend", fid, msg,pic,type);
            }
        });
    }

    /**
     * URLs containing "jelly_invite_event.php" open in a plugin web view; all others open in
     * showWebInner's dialog.
     */
    public void showWeb(final String url) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(url.contains("jelly_invite_event.php")){
                    SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showAWebview", url);
                    return;
                }
                SNSGameHelper.this.showWebInner(url);
            }
        });
    }

    /**
     * Builds a dialog with a full-width close button above a JavaScript-enabled WebView. It must
     * run on the UI thread, which showWeb ensures.
     */
    public void showWebInner(String url) {
        LinearLayout frameLayout = new LinearLayout(gameActivity);
        frameLayout.setGravity(Gravity.TOP);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        DisplayMetrics metric = new DisplayMetrics();
        gameActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        Button btn = new Button(gameActivity);

        btn.setBackgroundResource(AppBaseActivity.resourceId("R.drawable.pageheader_more"));
        final Dialog dialog = new Dialog(gameActivity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                dialog.dismiss();
            }
        });
        float imgWHRate = 15.8f;
        int screenW = metric.widthPixels;
        int heightPixels = metric.heightPixels;
        // The button height follows the screen width: (1080 - 20) / 15.8 gives 67 pixels on a
        // 1080-pixel-wide screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((screenW - 20) / imgWHRate));

        frameLayout.addView(btn, lp);
        WebView view = new WebView(gameActivity);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(view, lp1);
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        view.getSettings().setSupportZoom(true);
        view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        view.getSettings().setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        view.loadUrl(url);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frameLayout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = gameActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // The dialog takes the full width and 90 percent of the height, for example 1728 of 1920
        // pixels.
        params.height = (int) (dm.heightPixels * 0.9);
        params.width = dm.widthPixels;
        window.setAttributes(params);
        dialog.show();
    }

    @Override
    public native void addKakaoFriend(String fid, String name, int loaded,int registered);

    @Override
    public native void removeAllKakaoFriend();

    @Override
    public native void requestFriendDataFromMainScene();

    public native void onKakaoInviteSend(String fid,boolean isSuccess);

    @Override
    public native void updateGooglePlayButtons(int visible);

    public native void onKakaoLogoutSeccess();

    public native void bindSNSIdNative(String snsid, String name);

    @Override
    public native int getKakaoInviteCount();

    @Override
    public native int getWorldIndexNative();

    /**
     * Shows a two-button dialog on the UI thread and reports the choice, with the same tag, to
     * native code on the GL thread. isOK is true when the negative button was pressed.
     */
    public void showAlert(final String title, final String msg, final String okText,final String cancelText, final int tag) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                configManager.showDialog(title, msg, okText, cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                alertCallback(item == DialogInterface.BUTTON_NEGATIVE, tag);
                            }
                        });

                    }
                });
            }
        });
    }
    public native void alertCallback(boolean isOK, int tag);

    /**
     * Shows a dialog that may contain a text field; okText and cancelText are passed to showDialog
     * in swapped order. The entered text and the button index go to native code on the GL thread:
     * 1 for the neutral button, 0 for any other button.
     */
    public void showAlert1(final String msg, final String title, final String okText,
                           final String cancelText, final boolean isChoose) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, final int arg1) {

                        // Read on the UI thread inside the click handler, before the GL-thread
                        // hop.
                        final String value = configManager.getShowDialogEditTextValue();
                        SNSGameHelper.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                int idx = 0;
                                if (arg1 == DialogInterface.BUTTON_NEUTRAL) {
                                    idx = 1;
                                } else if (arg1 == DialogInterface.BUTTON_NEGATIVE) {
                                    idx = 0;
                                }
                                try {
                                    alertCallBackNative(idx, value);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                };

                configManager.showDialog(title, msg, cancelText, okText, isChoose,
                        lsn);
            }
        });
    }
    public boolean isKakaoBlocked(){
        return (configManager.getNSDefaultInt("kakaomsgblocked")==1);
    }
    public boolean isKakaoBlockedInGame(){
        return (configManager.getNSDefaultInt("kakaoblockedingame")==1);
    }
    /**
     * Returns true only the first time. The flag is set in user defaults at once, so later calls
     * return false.
     */
    public boolean isNeedShowKakaoDialog(){
        boolean ret = true;
        if (configManager.getNSDefaultInt("showkakaodialog") == 1) {
            ret = false;
        }
        if (ret) {
            configManager.setNSDefaultInt("showkakaodialog", 1);
        }
        return ret;
    }

    /**
     * Logout sequence: show the loading dialog, tell the server (request type 4), log out of
     * Kakao, then clear local logout data, delete save.dat and notify native code. A server error
     * or a failed logout only closes the loading dialog.
     */
    public void logoutKakao() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper","showLoadingDialog","로그아웃중 ...");
                SNSFriendMultiReqsHelper.getHelper().start(0, 4, null, 2, new SNSFriendMultiListenner() {
                    @Override
                    public void onRequestFinished(final int error, int reqId, String decDataStr) {
                        if (error == 0) {
                            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "logoutKakao", new SNSFBFuncCallback() {
                                @Override
                                public void onFuncCompleted(Object result, Object userData) {
                                    if (result != null) {
                                        closeKakaoLoadingDialog();
                                        getFacebookUid();
                                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
                                        File fp = new File(gameActivity.getFilesDir(), "save.dat");
                                        fp.delete();

                                        runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onKakaoLogoutSeccess();
                                            }
                                        });
                                    } else {
                                        closeKakaoLoadingDialog();
                                    }
                                }
                            });
                        } else {
                            closeKakaoLoadingDialog();
                        }
                    }
                });
            }
        });
    }
    /**
     * Unregister sequence: server request type 15, plugin unregister, tracking, clearing local
     * data, then exit. Failures only close the loading dialog.
     */
    public void RegLogoutKakao() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper","showLoadingDialog","로그아웃중 ...");
                SNSFriendMultiReqsHelper.getHelper().start(0, 15, null, 2, new SNSFriendMultiListenner() {
                    @Override
                    public void onRequestFinished(final int error, int reqId, String decDataStr) {
                        if (error == 0) {
                            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "unregisterKakao", new SNSFBFuncCallback() {
                                @Override
                                public void onFuncCompleted(Object result, Object userData) {
                                    if (result != null) {
                                        closeKakaoLoadingDialog();
                                        SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUnregist");
                                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
                                        exit();
                                    } else {
                                        closeKakaoLoadingDialog();
                                    }
                                }
                            });
                        } else {
                            closeKakaoLoadingDialog();
                        }
                    }
                });
            }
        });
    }


    public int getSendMsgInterval(String fid, int type) {
        return SNSFriendMultiReqsHelper.getHelper().getSendMsgInterval(fid, type);
    }

    /**
     * When flag is true, only a refusal message is shown and no invite is sent. Otherwise the
     * invite goes out, a non-null userData sets a type-3 send interval of 2592000 for that friend,
     * and native code learns whether result was non-null.
     */
    public void inviteKakaoFriend(final String fid, final boolean flag) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    showDialog("", "카카오톡 메시지 수신을 거부한 유저입니다.");
                } else {
                    String fName = SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(fid);
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper","InviteFriend",fid, fName, new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(final Object result, Object userData) {
                            if (userData != null) {
                                SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(fid, 3, 2592000);
                            }
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onKakaoInviteSend(fid, result != null);
                                }
                            });
                        }
                    });
                }
            }
        });
    }



    /**
     * Asks the game activity to exit, on the UI thread.
     */
    public void exit() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                gameActivity.exit();
            }
        });
    }
    public native void kakaoLogoutFinished();
    @Override
    public void kakaoLogoutFinishedFile(){
        kakaoLogoutFinished();
    }
    @Override
    public native void updateConfigUI();

    @Override
    public void onJoinVoiChannel(boolean joined) {
    }

    @Override
    public void onVoiMuteStateChanged(boolean muted) {
    }

    @Override
    public void onExitChannel(boolean userQuit) {
    }

    @Override
    public native int getKakaoMessageStampNative();

    public native void onRequestFinishedNative(int error,int reqId, String decDataStr);

    public void onEnterInvite() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getAppFriends", SNSFriendMultiReqsHelper.getHelper());
            }
        });
    }

    public void trackReceiveSystemItem(final String type,final String info,final String item,final int count,final int totalnum){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveSystemItem", type,info,item,count,totalnum);
            }
        });
    }
    public void trackLevelStart(final String stage){
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackStartGameStage", stage);
            }
        });
    }

    public void trackUseItem(final String name) {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUseItem", name);
            }
        });
    }

    public void trackSendItem(final String uid,final String itemName) {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackSendItem", uid,itemName);
            }
        });
    }
    public void trackReceiveItem(final String uid,final String itemName,final int count) {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveItem", uid,itemName,count);
            }
        });
    }

    public void openKakaoNotice() {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showANotice");
            }
        });

    }
    /**
     * Static, so the banner shows at most once per process, even if the helper were recreated.
     */
    static boolean s_bannerShown = false;
    boolean shouldExit =false;
    Handler handler = new Handler();

    /**
     * Shows the banner on the first world-map entry, and only while popupStatus is true.
     */
    public void onEnterWorldMapNode() {
        if(popupStatus) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (!s_bannerShown) {
                        s_bannerShown = true;
                        SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showABanner");
                    }
                }
            });
        }
    }
    boolean popupStatus = true;
    public void setPopupStatus(boolean status){
        popupStatus = status;
    }


    /**
     * Returns the value cached by the last getKakaoIAPOffer call that parsed the offer. It is
     * false until then, and item quantity lookups depend on it.
     */
    public boolean isKakaoIAPOffer() {
        return kakaoIAPOffer;
    }
    private boolean kakaoIAPOffer = false;
    @Override
    public boolean getKakaoIAPOffer(){
        boolean v;
        if(PackageType.instance().getPackageType() != 10) {
            v = false;
        }else if(configManager == null) {
            v = false;
        } else {
            String info = configManager.getConfigValue("kKakaoIAPOfferInfo");
            if(info == null || info.length()==0) {
                v = false;
            } else {
                JSONObject offerInfo = null;
                try {
                    offerInfo = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(offerInfo == null) {
                    v = false;
                } else {
                    int now = getCurrentTime();
                    String startStr = offerInfo.optString("start");
                    String endStr = offerInfo.optString("end");
                    Date stDate = SNSStringUtil.convertStringToDate(startStr);
                    Date edDate = SNSStringUtil.convertStringToDate(endStr);
                    long startTime = stDate.getTime()/1000;
                    long endTime = edDate.getTime()/1000;
                    v = true;
                    if (startTime > now) {
                        v = false;
                    } else if (endTime < now) {
                        v = false;
                    }
                    kakaoIAPOffer = v;
                }
            }

        }
        return v;
    }

    /**
     * Signs a JSON object's values with HMAC-MD5. Keys are sorted, their values are fed to the MAC
     * in that order without the keys, and the digest comes back as hex. Example: {"b":"2","a":"1"}
     * signs "1" then "2". Returns null for an empty object or on any error.
     */
    public String httpParametersEncode(String secret,String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray names = obj.names();
            if(names!=null) {
                ArrayList<String> sortedKeys = new ArrayList<String>();
                for(int i=0; i<names.length(); i++) {
                    sortedKeys.add(names.optString(i));
                }
                Collections.sort(sortedKeys);

                SecretKey hmackey = new SecretKeySpec(secret.getBytes(), "HmacMD5");
                Mac mac = Mac.getInstance(hmackey.getAlgorithm());
                mac.init(hmackey);
                for(String key : sortedKeys) {
                    String val = obj.optString(key);
                    mac.update(val.getBytes());
                }
                byte[] bsig = mac.doFinal();
                String sig = MD5Util.bufferToHex(bsig);
                return sig;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    @Override
    public void bindSNSId(final String snsid, final String name) {
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                bindSNSIdNative(snsid, name);
            }
        });
    }

    /**
     * Reads the "cnt" counter from the local save's extInfo. Returns 1 when the file, the extInfo
     * object or the counter is missing, and on any error.
     */
    public int getUserDataCnt() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try {
            String text = mgr.getSaveDataFromLocalFile();
            if(text == null) {
                Log.d("CNT","local file get null");
                return 1;
            }
            String saveGameData = mgr.stripHashFromSaveData(text);
            JSONObject data = new JSONObject(saveGameData);
            JSONObject info = data.optJSONObject("extInfo");
            if(info == null) {
                Log.d("CNT","extraInfo get null");
                return 1;
            }
            int cnt = 1;
            String cnt_str = info.optString("cnt");
            if (cnt_str != null && cnt_str.length() > 0) {
                cnt = Integer.parseInt(cnt_str);
            }
            Log.d("CNT", "GET CNT "+cnt);
            return cnt;
        } catch (Exception ex) {
            mgr.logException(ex);
        }
        return 1;
    }

    /**
     * Raw local save text, or "" when there is none or reading fails.
     */
    public String getGameDataString() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try {
            String text = mgr.getSaveDataFromLocalFile();
            return text != null ? text : "";
        } catch (Exception ex) {
            mgr.logException(ex);
        }
        return "";
    }

    public String parseSaveStringFromData(String data) {
        return configManager.parseSaveStringFromData(data);
    }

    /**
     * Runs the onDestroy tear-down on the UI thread, then ends the process.
     */
    public void exitGame() {
        this.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onDestroy();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public void setNSDefaultInt(String key, int val) {
        SNSConfigManager.getConfigManager().setNSDefaultInt(key,val);
    }

    @Override
    public void setUserProfile(String name, String gender, String locale) {

    }

    public int getNSDefaultInt(String key) {
        return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
    }

    public void setNSDefaultString(String key, String val) {
        SNSConfigManager.getConfigManager().setNSDefaultValue(key,val);
    }
    public String getNSDefaultString(String key) {
        if (key.equals("document_info_json")) {
            Log.d("Test","tt");
        }
        return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
    }

    @Override
    public void setFbPlayerInfo(String fid, String name) {

    }

    @Override
    public int[] getKeyValuesFromSaveData(String saveStr) {
        return new int[1];
    }

    public void setExtraInfoString(String key, String val) {
        setExtraInfo(key, val);
    }
    /**
     * Casts the stored value, so the key must hold a string or be absent; an int stored by setCnt
     * would throw ClassCastException.
     */
    public String getExtraInfoString(String key) {
        return (String)getExtraInfo(key);
    }
    /**
     * Stores cnt as an int and saves. saveGame reads it back as a string, increments it and stores
     * the result, so setCnt(7) ends with "8" in the save.
     */
    public void setCnt(int cnt) {
        setExtraInfo("cnt", cnt);
        this.saveGame();
    }

}
