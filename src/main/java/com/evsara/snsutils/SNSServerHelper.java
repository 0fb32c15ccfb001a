/*
 * Runs the game's startup and lifecycle against its server and the platform-specific services.
 * startGame fires a status request, and loadFinished, which serverHandler messages drive, steps a
 * state machine through status, save data and item sync before asking the app delegate to start
 * the main activity. A return to the foreground reuses that machinery with a one-step reload
 * state. onGameSceneLoaded sets up billing, social and ad plugins chosen by PLATFORM_CURRENT, and
 * the background and foreground hooks upload saves and throttle status reloads. The class also
 * checks signed email-link gifts, launches cross-promo apps with a signed bundle, and rotates
 * popup offer vendors; setActivity or initSession must run first because most methods use mgr and
 * mainActivity.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.growmobile.GrowMobileSDK;
import com.evsara.apphelper.SNSGameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSServerHelper
{

	/**
	 * These are the values of m_iHelperState. loadFinished advances LOAD_STATUS to LOAD_SAVE_DATA
	 * to LOAD_ITEMS to NONE, and RELOAD_STATUS is a single step that ends in NONE. loadFinished
	 * has no branch for LOAD_LANGUAGE or SYNC_TIME.
	 */
	public static final int STATE_NONE = 0;

	public static final int STATE_LOAD_STATUS = 1;
	public static final int STATE_LOAD_SAVE_DATA = 2;
	public static final int STATE_LOAD_ITEMS = 3;
	public static final int STATE_LOAD_LANGUAGE = 4;

	public static final int STATE_SYNC_TIME = 5;

	public static final int STATE_RELOAD_STATUS = 6;

	/**
	 * Lazily creates the singleton and immediately calls init, so serverHandler exists before
	 * anyone can call sendServerHandler. There is no synchronization. Handler() binds to the
	 * Looper of the calling thread, so the first call decides which thread runs loadFinished.
	 */
	public static SNSServerHelper getHelper()
	{
		if (gServerHelper == null)
		{
			gServerHelper = new SNSServerHelper();
			gServerHelper.init();
		}
		return gServerHelper;
	}

	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
	 * the helper. showPopupOfferOfType posts to it for the "applovin" vendor.
	 */
	Handler	appLovineHandler	= new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
									}

								};

	private Activity											mainActivity	= null;
	private SNSConfigManager									mgr				= null;
	private SNSApplicationListener								appDelegate		= null;
	/**
	 * This suffix is mixed into the email-link gift signature in showEmailLinkPrize. Changing it
	 * makes every stored gmLinkGiftSig fail to match.
	 */
	private static final String									sigstr			= "-sdf28s070etrw3470";

	static SNSServerHelper	gServerHelper		= null;

	/**
	 * Set once by startGameScene and never cleared. onApplicationGoesForground ignores resumes
	 * until it is set.
	 */
	Boolean					m_bStarted			= false;

	private int				m_iHelperState	= STATE_NONE;
	/**
	 * Holds getCurrentTime() from the last trip to the background. onApplicationGoesForground
	 * compares it with the current time to throttle status reloads.
	 */
	private long			sleepTime		= 0;

	private Handler			serverHandler	= null;

	private void init()
	{
		if (serverHandler == null)
		{
			// Every message, whatever its what or payload, calls loadFinished. Posting through
			// sendServerHandler therefore lets work finished on another thread advance the state
			// machine on this handler's Looper.
			serverHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					loadFinished();
				}
			};
		}
	}

	/**
	 * Relies on init having run through getHelper. On an instance built any other way,
	 * serverHandler is still null.
	 */
	public void sendServerHandler()
	{
		serverHandler.sendEmptyMessage(0);
	}

	public void setAppDelegate(SNSApplicationListener app)
	{
		appDelegate = app;
	}

	/**
	 * Also refreshes mgr and gives it the activity as its context. Most later methods dereference
	 * mgr, so this or initSession must come first.
	 */
	public void setActivity(Activity act)
	{
		mainActivity = act;
		mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(act);

	}

	/**
	 * Adds one to the persistent playTimes counter on every call (4 becomes 5) and clears
	 * kForceQuitOnBgMode if it is 1. If config verification fails, it shows the corrupt-file
	 * notice and returns normally.
	 */
	public void initSession(Activity act)
	{
		mainActivity = act;
		mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(act);

		int playTimes = mgr.getNSDefaultInt("playTimes");
		playTimes++;
		mgr.setNSDefaultInt("playTimes", playTimes);

		if (mgr.getNSDefaultInt("kForceQuitOnBgMode") == 1)
		{
			mgr.setNSDefaultInt("kForceQuitOnBgMode", 0);
		}

		if (!mgr.verifyAllConfigFiles())
		{
			mgr.showConfigFileCorrupt();
		}
	}

	public void startGame()
	{
		// The state is set before the request starts, so the first completion that reaches
		// loadFinished takes the status branch. The crash report request started next does not
		// touch this state.
		m_iHelperState = STATE_LOAD_STATUS;
		SNSServerStatusRequest loader = new SNSServerStatusRequest();
		loader.start();

		SNSCrashReportRequest creq = new SNSCrashReportRequest();
		creq.start();
	}

	/**
	 * Each call advances exactly one state. When a step is skipped, the method calls itself
	 * directly. For example, with SNS_DISABLE_GAME_LOADSAVE nonzero, a completion in LOAD_STATUS
	 * moves to LOAD_SAVE_DATA, recurses, moves to LOAD_ITEMS and starts the bubble sync in the
	 * same call. A call in STATE_NONE changes nothing.
	 */
	public void loadFinished()
	{
		mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("loadFinished:status=" + m_iHelperState);
		Boolean start = false;
		if (m_iHelperState == STATE_LOAD_STATUS)
		{
			// The state moves before the loader starts or the method recurses, so the next
			// completion lands in the save-data branch.
			m_iHelperState = STATE_LOAD_SAVE_DATA;
			if (PackageType.SNS_DISABLE_GAME_LOADSAVE == 0)
			{
				int loadRemote = mgr.getConfigInt("loadSave");
				int remoteSaveID = mgr.getConfigInt("saveID");
				int localSaveID = mgr.getSaveID();
				int isUsingRecover = mgr.getConfigInt("kIsRecoveredSaveFile");
				// The remote save is loaded when the server forces it with loadSave > 0, or when
				// the server's saveID is newer and the local file is not a recovered one. Example:
				// remote 12, local 10, kIsRecoveredSaveFile 0 loads. With the recovered flag at 1
				// it is skipped unless loadSave > 0.
				if ((loadRemote > 0) || ((localSaveID < remoteSaveID) && (isUsingRecover == 0)))
				{
					SNSLoadGameRequest loader = new SNSLoadGameRequest();
					loader.start();
				}
				else
				{
					mgr.logErrorInfo("loadFinished:no need to load remote savedata");
					loadFinished();
				}
			}
			else
				loadFinished();
		}
		else if (m_iHelperState == STATE_LOAD_SAVE_DATA)
		{
			m_iHelperState = STATE_LOAD_ITEMS;
			// The state is already LOAD_ITEMS, so the next loadFinished call ends the chain and
			// starts the game.
			BubbleServiceHelper.getBubbleServiceHelper().startSyncWithServer();
		}
		else if (m_iHelperState == STATE_LOAD_ITEMS)
		{
			m_iHelperState = STATE_NONE;
			start = true;
		}
		else if (m_iHelperState == STATE_RELOAD_STATUS)
		{
			// Reload path after a foreground status refresh: it checks again for a forced update,
			// shows the notice, and on platform 0 re-queries the billing inventory. Billing
			// exceptions are printed and not propagated.
			m_iHelperState = STATE_NONE;
			checkForceUpdateOrBlock();
			mgr.showInGameNotice();

			if (SNSConfigManager.PLATFORM_CURRENT == 0)
			{
				try
				{
					SNSGoogleBillingHelper.getHelper().queryInventory();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		if (start)
		{
			// Reached only from the LOAD_ITEMS branch. setAppDelegate must have been called by
			// then.
			appDelegate.startMainActivity();
		}
	}

	/**
	 * Runs once per process. If checkForceUpdateOrBlock shows the update dialog, the delegate's
	 * config load, save load and scene start are all skipped. m_bStarted still stays true, so a
	 * later call will not retry.
	 */
	public void startGameScene()
	{
		if (m_bStarted == false)
		{
			m_bStarted = true;
			SNSConfigManager.getConfigManager().logErrorInfo("startGameScene");
			if (checkForceUpdateOrBlock() == false)
			{
				appDelegate.loadConfigFiles();
				appDelegate.loadSaveData();
				appDelegate.startGameScene();
			}
		}
	}

	public void onGameSceneLoaded(Activity act, Bundle savedInstanceState)
	{
		setActivity(act);
		// The Runnable runs 8000 ms later on the Looper of the calling thread. It goes through
		// getHelper() rather than a captured this.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				getHelper().showEmailLinkPrize();
			}

		}, 8000);
		// Platform 0 is the one that reads the Google force-update keys in
		// checkForceUpdateOrBlock. Billing startup failures there are printed and do not stop the
		// rest of the setup.
		if (SNSConfigManager.PLATFORM_CURRENT == 0)
		{
			try
			{
				SNSGoogleBillingHelper.getHelper().startGoogleBillingService(act);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			SNSFlurryHelper.getHelper().initSession(act);

			if ((mgr.getGameDataListener().getLanguageCode()).equals("zh"))
			{
				SNSConfigManager.callPluginMethod("AdHelperMetaps", "getHelper", "initialize", new Object[] { act });
			}

			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();

			if (PackageType.instance().getPackageAppKeyword().equals("jellymania"))
			{
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "initSession", new Object[] { act });
				SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginSuccess");
			}

			// Google game services start for every language code except "ko" and "th".
			if (!("ko".equals(SNSGameHelper.getHelper().getLanguageCode()))  && !("th".equals(SNSGameHelper.getHelper().getLanguageCode())))
			{
				SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "initSession", new Object[] { act });
			}

			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "initSession", new Object[] { act });
			SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "initSession", new Object[] { act });
			SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "trackLaunch");

			// The free-spin note shows for the English Facebook package only when showMiniGame is
			// 1. It shows for every other package except the Korean Kakao one. The "ko" block
			// below gives Kakao its clock reward note instead.
			if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_EN_FACEBOOK)
			{
				if (mgr.getNSDefaultInt("showMiniGame") == 1)
					SNSGameHelper.getHelper().freeSpinNote();
			}
			else if (PackageType.instance().getPackageType() != PackageType.PT_GOOGLE_KR_KAKAO)
				SNSGameHelper.getHelper().freeSpinNote();
			if ("ko".equals(mgr.getGameDataListener().getLanguageCode()))
			{
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "initSession", new Object[] { act });
				SNSGameHelper.getHelper().clockRewardNote();
			}
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 1)
		{
			SNSAmazonAdsHelper.getHelper().init(act);
			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 6 || SNSConfigManager.PLATFORM_CURRENT == 10)
		{
			// Platforms 6 and 10 pass SNSMultiIAPBillingHelper an ordered list of two billing
			// choices. Each entry is a map with a display title and a platform_type, 3 and then 2.
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", "中国移动手机支付");
			map.put("platform_type", 3);
			data.add(map);

			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "支付宝支付");
			map2.put("platform_type", 2);
			data.add(map2);

			SNSMultiIAPBillingHelper.getHelper().init(act, data);
			SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "init", new Object[] { act });
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 3)
		{
			SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "init", new Object[] { act });
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 5)
		{
			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();
			SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "init", new Object[] { act });
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 4)
		{
			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();
			SNSMaxisBillingHelper.getHelper().init(act);
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 7)
		{
			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();
			SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "init", new Object[] { act });
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 8)
		{
			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();
			SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper", "init", new Object[] { act });
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 9)
		{
			SNSFacebookHelper.getHelper().startSession(act, savedInstanceState);
			SNSFacebookHelper.getHelper().checkIncomingNotification();
			SNSParbatThaiBillingHelper.getHelper().init(act);
		}
		// Everything from here runs on every platform, after the platform-specific setup above.
		SNSFriendMultiReqsHelper.getHelper();
		WeiXinHelper.getHelper().initSession(act);
		SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "initSession", new Object[] { act });

		mgr.showInGameNotice();

		// uploadSaveID and lastUploadDate both read kLastUploadSaveDate. Example: with a stored 5,
		// getGameResource(3) returning 7 and getTodayDate returning 6, the upload starts. If today
		// returns 5, it does not.
		if ((PackageType.SNS_DISABLE_GAME_LOADSAVE == 0) && (mgr.getConfigInt("kDisableUploadSave") == 0))
		{
			int localSaveID = mgr.getGameDataListener().getGameResource(3);
			int uploadSaveID = mgr.getConfigInt("kLastUploadSaveDate");
			int todayDate = mgr.getTodayDate();
			int lastUploadDate = mgr.getConfigInt("kLastUploadSaveDate");
			
			if (uploadSaveID < localSaveID && todayDate > lastUploadDate)
			{
				SNSSaveGameRequest loader = new SNSSaveGameRequest();
				loader.start();
			}
		}

		if (mgr.isGrowMobileEnabled())
		{
			GrowMobileSDK.reportOpen();
		}
		// Paired with activityStop in onApplicationGoesBackground. onApplicationGoesForground
		// starts it again.
		EasyTracker.getInstance().activityStart(act);
	}

	/**
	 * Grants a pending email-link gift only if its stored signature equals MD5(MD5(giftInfo) +
	 * sigstr). Gifts that carry from_uid are turned into a prize object. Others must name this
	 * user's uid or udid. Each branch de-duplicates through its own id list in the game's extra
	 * info. A signature mismatch leaves both pending values stored.
	 */
	public void showEmailLinkPrize()
	{
		String giftInfo = mgr.getNSDefaultValue("gmLinkGift");
		String sig = mgr.getNSDefaultValue("gmLinkGiftSig");
		if (giftInfo != null && giftInfo.length() > 0 && sig != null && sig.length() > 0)
		{
			String sig2 = MD5Util.getMD5String(String.format("%s%s", MD5Util.getMD5String(giftInfo), sigstr));
			if (sig.equals(sig2))
			{
				JSONObject giftInfoObj = null;
				try
				{
					giftInfoObj = new JSONObject(giftInfo);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				String fromUid = giftInfoObj.optString("from_uid");
				if (fromUid != null && fromUid.length() > 0)
				{
					// Returns before the clearing at the end, so a self-sent gift stays pending
					// and is checked again on the next call.
					if (fromUid.equals(mgr.getCurrentUserID()))
					{
						mgr.logErrorInfo("You can't accept gift from yourself.");
						return;
					}
					else
					{
						// The prize starts with zero coin, leaf and exp and empty items. Type 1
						// puts count into coin and type 3 into exp, and type 2 keeps the defaults.
						// Any other type becomes items "type:count" with coin 1, for example type
						// 7 and count "5" give items "7:5". count is stored as a string.
						int type = 0;
						JSONObject obj = new JSONObject();
						try
						{

							obj.put("hint", giftInfoObj.optString("hint"));
							obj.put("coin", 0);
							obj.put("leaf", 0);
							obj.put("exp", 0);
							obj.put("items", "");
							obj.put("gid", giftInfoObj.optString("gid"));

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						type = giftInfoObj.optInt("type");
						String count = giftInfoObj.optString("count");
						if (type == 1)
						{
							try
							{
								obj.put("coin", count);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						else if (type == 2)
						{
							// type 2 keeps the defaults
						}
						else if (type == 3)
						{
							try
							{
								obj.put("exp", count);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							String items = String.format("%d:%s", type, count);
							try
							{
								obj.put("items", items);
								obj.put("coin", 1);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						giftInfoObj = obj;
						String gift_id = giftInfoObj.optString("gid");
						boolean sendFlag = true;
						SNSGameDataListener data = mgr.getGameDataListener();
						// This list is keyed by "gid" and is separate from gmLinkGiftIdArray,
						// which the targeted branch keys by "gift_id". The same id in both lists
						// does not block either branch.
						Object obj2 = data.getExtraInfo("gmLinkGiftIdArray2");
						JSONArray gmLinkGiftIdArray;

						if (obj2 != null)
						{
							gmLinkGiftIdArray = (JSONArray) obj2;
							for (int i = 0; i < gmLinkGiftIdArray.length(); i++)
							{
								String giftid = gmLinkGiftIdArray.optString(i);
								if (giftid.equals(gift_id))
								{
									sendFlag = false;
									break;
								}
							}
						}
						else
						{
							gmLinkGiftIdArray = new JSONArray();
						}

						if (sendFlag)
						{
							// Records the prize, shows it, and then appends the id and stores the
							// list back, so the same gid is never granted twice.
							mgr.setConfigValue("gmPrize", giftInfoObj);
							mgr.showInGameNotice();
							gmLinkGiftIdArray.put(gift_id);
							data.setExtraInfo("gmLinkGiftIdArray2", gmLinkGiftIdArray);
						}
					}
				}
				else
				{
					String uid = mgr.getCurrentUserID();
					String uid1 = giftInfoObj.optString("uid");

					String udid = mgr.getLocalMacAddress();
					String udid1 = giftInfoObj.optString("udid");

					// && binds tighter than ||. A gift is accepted when its uid equals the current
					// user ID and is non-empty and not "0", or when its udid equals
					// getLocalMacAddress(). A uid of "0" can still pass through the udid half.
					if ((uid1 != null) && (uid != null) && (uid1.equals(uid)) && (uid1.length() > 0) && (!uid1.equals("0"))
							|| (udid1 != null) && (udid != null) && (udid1.equals(udid)))
					{
						String gift_id = giftInfoObj.optString("gift_id");
						boolean sendFlag = true;

						SNSGameDataListener data = mgr.getGameDataListener();
						Object obj = data.getExtraInfo("gmLinkGiftIdArray");
						JSONArray gmLinkGiftIdArray;

						if (obj != null)
						{
							gmLinkGiftIdArray = (JSONArray) obj;
							for (int i = 0; i < gmLinkGiftIdArray.length(); i++)
							{
								String giftid = gmLinkGiftIdArray.optString(i);
								if (giftid.equals(gift_id))
								{
									sendFlag = false;
									break;
								}
							}
						}
						else
						{
							gmLinkGiftIdArray = new JSONArray();
						}

						if (sendFlag)
						{
							mgr.setConfigValue("gmPrize", giftInfoObj);
							mgr.showInGameNotice();
							gmLinkGiftIdArray.put(gift_id);
							data.setExtraInfo("gmLinkGiftIdArray", gmLinkGiftIdArray);
						}
					}
				}
				// Reached whenever the signature matched: after a grant, a duplicate, or a
				// recipient mismatch. Only the self-gift return skips it.
				mgr.setNSDefaultValue("gmLinkGift", null);
				mgr.setNSDefaultValue("gmLinkGiftSig", null);
			}
		}
	}

	/**
	 * Order matters: sleepTime is stamped before the save upload. Kakao users get
	 * postRequestNative(4) when logged in, and a Facebook sync runs when logged in. FlurryAgent
	 * only ends a session if an activity was ever set.
	 */
	public void onApplicationGoesBackground()
	{
		EasyTracker.getInstance().activityStop(mainActivity);
		sleepTime = SNSConfigManager.getConfigManager().getCurrentTime();
		uploadSaveDataToServer();
		if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
		{
			boolean islogin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
			if (islogin)
				mgr.getGameDataListener().postRequestNative(4);
		}
		if (SNSFacebookHelper.getHelper().isLoggedIn())
			updateSaveDataToFacebookServer();
		if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
			SNSGameHelper.getHelper().clockRewardNote();
		if (mainActivity != null)
			FlurryAgent.onEndSession(mainActivity);
	}

	/**
	 * The game and config are saved locally first. When SNS_DISABLE_GAME_LOADSAVE is nonzero, only
	 * those local steps run.
	 */
	public void uploadSaveDataToServer()
	{
		if (mgr.getGameDataListener() != null)
			mgr.getGameDataListener().saveGame();
		mgr.saveConfigInfo();

		if (PackageType.SNS_DISABLE_GAME_LOADSAVE == 0)
		{
			SNSSaveGameRequest loader = new SNSSaveGameRequest();
			loader.start();
		}
	}

	public void updateSaveDataToFacebookServer()
	{
		if (SNSFacebookHelper.getHelper().isLoggedIn())
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			// The sync starts only when game config parameter 6 is exactly "1". null or any other
			// value skips it.
			String sychFBFlag = mgr.getGameDataListener().getGameConfigParam(6);
			if (sychFBFlag != null && sychFBFlag.equals("1"))
			{
				SNSSynchGameDataFBRequest loader = new SNSSynchGameDataFBRequest();
				loader.start();
			}
		}
	}

	public void onApplicationGoesForground()
	{
		// Resumes before startGameScene are ignored, so the first launch never triggers the reload
		// path.
		if (m_bStarted == false)
			return;
		if (PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
		{
			boolean islogin = ((Boolean) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin"));
			if (islogin)
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getUserInfo");
		}
		EasyTracker.getInstance().activityStart(mainActivity);
		// Outside debug mode, resumes within 30 getCurrentTime units of backgrounding return
		// early. This skips the status reload, rewards, notification check and gift display,
		// though the tracker has already restarted. Example: sleepTime 1000 and now 1020 returns;
		// now 1030 proceeds.
		if (SNSConfigManager.DEBUG_MODE == false)
		{
			long now = SNSConfigManager.getConfigManager().getCurrentTime();
			if ((now - sleepTime) < 30)
			{
				return;
			}
		}
		// The reload state makes the status request's completion take loadFinished's one-step
		// branch instead of replaying the startup chain.
		m_iHelperState = STATE_RELOAD_STATUS;
		SNSServerStatusRequest loader = new SNSServerStatusRequest();
		loader.start();
		if (mgr.isGrowMobileEnabled())
		{
			GrowMobileSDK.reportOpen();
		}
		SNSFlurryHelper.getHelper().getRewards();
		if (SNSConfigManager.PLATFORM_CURRENT == 1 || SNSConfigManager.PLATFORM_CURRENT == 0
				|| SNSConfigManager.PLATFORM_CURRENT == 5 || SNSConfigManager.PLATFORM_CURRENT == 4
				|| SNSConfigManager.PLATFORM_CURRENT == 7 || SNSConfigManager.PLATFORM_CURRENT == 8
				|| SNSConfigManager.PLATFORM_CURRENT == 9)
		{
			SNSFacebookHelper.getHelper().checkIncomingNotification();
		}

		// The gift check runs 5000 ms later on this thread's Looper, on every resume that passes
		// the throttle.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				getHelper().showEmailLinkPrize();
			}

		}, 5000);

	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (SNSConfigManager.PLATFORM_CURRENT == 1 || SNSConfigManager.PLATFORM_CURRENT == 0
				|| SNSConfigManager.PLATFORM_CURRENT == 5 || SNSConfigManager.PLATFORM_CURRENT == 4
				|| SNSConfigManager.PLATFORM_CURRENT == 7 || SNSConfigManager.PLATFORM_CURRENT == 8
				|| SNSConfigManager.PLATFORM_CURRENT == 9)
		{
			SNSFacebookHelper.getHelper().onSaveInstanceState(outState);
		}
	}

	/**
	 * Each platform reads its own key pair, and other platforms leave updateVer null and never
	 * block. The block happens when the remote version is newer and the link has more than 10
	 * characters. Example: remote "2.10", local "2.9" gives compareVersion 1, so the dialog shows
	 * and the method returns true.
	 */
	public boolean checkForceUpdateOrBlock()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String updateVer = null;
		String updateLink = null;
		if (SNSConfigManager.PLATFORM_CURRENT == 1)
		{
			updateVer = mgr.getConfigValue("kForceUpdateVersionAmazon");
			updateLink = mgr.getConfigValue("kForceUpdateLinkAmazon");
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 6 || SNSConfigManager.PLATFORM_CURRENT == 3)
		{
			updateVer = mgr.getConfigValue("kForceUpdateVersionMM");
			updateLink = mgr.getConfigValue("kForceUpdateLinkMM");
		}
		else if (SNSConfigManager.PLATFORM_CURRENT == 0)
		{
			updateVer = mgr.getConfigValue("kForceUpdateVersionGoogle");
			updateLink = mgr.getConfigValue("kForceUpdateLinkGoogle");
		}
		String localVer = mgr.getPackageVersion();
		if (updateVer != null && compareVersion(updateVer, localVer) > 0 && updateLink != null && updateLink.length() > 10)
		{
			SNSConfigManager.getConfigManager().logErrorInfo("showForceUpdate");
			SNSConfigManager.getConfigManager().showForceUpdateDialog();
			return true;
		}
		return false;
	}

	// Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing or non-numeric part counts as 0
	private static int compareVersion(String v1, String v2)
	{
		String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
		for (int i = 0; i < p1.length || i < p2.length; i++)
		{
			// Capping a part at nine digits keeps Integer.parseInt inside int range. A ten-digit
			// part is treated as 0.
			int a = i < p1.length && p1[i].matches("\\d{1,9}") ? Integer.parseInt(p1[i]) : 0;
			int b = i < p2.length && p2[i].matches("\\d{1,9}") ? Integer.parseInt(p2[i]) : 0;
			if (a != b)
				return a < b ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Uses a local suffix that shadows the field sigstr. The result is MD5(MD5(param) + suffix),
	 * the same scheme as the gift signature but with a different key.
	 */
	private String hashCrossPromoParams(String param)
	{
		String sigstr = "-scis3470345j7234";
		return MD5Util.getMD5String(String.format("%s%s", MD5Util.getMD5String(param), sigstr));
	}

	/**
	 * Signs "appID-noticeID-userID-prizeCond" and appends "noticeID-userID" to the comma-separated
	 * kCrossPromoTask list. For example, "12-u1" plus notice 15 becomes "12-u1,15-u1". It then
	 * treats urlScheme as a package name to launch.
	 */
	public void startCrossPromoTask(JSONObject notice)
	{
		String urlScheme = notice.optString("urlScheme");
		if (urlScheme == null)
			return;
		String appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
		String noticeID = notice.optString("id");
		String userID = mgr.getCurrentUserID();
		String prizeCond = notice.optString("prizeCond");
		String stringToHash = String.format("%s-%s-%s-%s", appID, noticeID, userID, prizeCond);
		String sig = hashCrossPromoParams(stringToHash);
		String pendingTask = mgr.getNSDefaultValue("kCrossPromoTask");
		if (pendingTask == null || pendingTask.length() == 0)
			pendingTask = noticeID + "-" + userID;
		else
			pendingTask += "," + noticeID + "-" + userID;
		mgr.setNSDefaultValue("kCrossPromoTask", pendingTask);

		Bundle bundle = new Bundle();
		bundle.putString("type", "crossPromo");
		bundle.putString("appID", appID);
		bundle.putString("noticeID", noticeID);
		bundle.putString("userID", userID);
		bundle.putString("sig", sig);
		bundle.putString("prizeCond", prizeCond);

		openApp(urlScheme, bundle);
	}

	/**
	 * If the package is not installed, the NameNotFoundException is printed and nothing opens.
	 * Otherwise the first launcher activity returned gets the bundle as extras.
	 */
	private void openApp(String packageName, Bundle bundle)
	{
		PackageManager pm = mainActivity.getPackageManager();
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (pi != null)
		{
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null)
			{
				String className = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				intent.putExtras(bundle);
				mainActivity.startActivity(intent);
			}
		}
	}

	public void onDestroy()
	{
		SNSConfigManager.getConfigManager().onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Billing results are forwarded first, and only on platform 0. Facebook gets results on
		// the same platform set used by onSaveInstanceState.
		if (SNSConfigManager.PLATFORM_CURRENT == 0)
		{
			SNSGoogleBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
		}
		if (SNSConfigManager.PLATFORM_CURRENT == 1 || SNSConfigManager.PLATFORM_CURRENT == 0
				|| SNSConfigManager.PLATFORM_CURRENT == 5 || SNSConfigManager.PLATFORM_CURRENT == 4
				|| SNSConfigManager.PLATFORM_CURRENT == 7 || SNSConfigManager.PLATFORM_CURRENT == 8
				|| SNSConfigManager.PLATFORM_CURRENT == 9)
		{
			SNSFacebookHelper.getHelper().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Index of the next vendor in the popup rotation. It is held in memory only and wraps to 0
	 * after the last vendor.
	 */
	int	m_popupShown = 0;

	/**
	 * Mode 2 rotates on every call, up to a full pass of vendors. Mode 1 runs only while the index
	 * is 0. With "a,b,c", a successful first vendor leaves the index at 1, so later mode-1 calls
	 * do nothing. The index returns to 0 only when the loop steps past c. kPopupOfferList2 is used
	 * only when the first list is empty.
	 */
	public void showPopupOffer()
	{
		int mode = mgr.getConfigInt("kPopupOfferMode");
		if (mode == 1 || mode == 2)
		{
			if (mode != 1 || m_popupShown <= 0)
			{
				String venderStr = mgr.getConfigValue("kPopupOfferList");
				if (venderStr == null || venderStr.length() == 0)
				{
					venderStr = mgr.getConfigValue("kPopupOfferList2");
					if (venderStr == null || venderStr.length() == 0)
					{
						return;
					}
				}

				String[] venderArr = venderStr.split(",");
				int skipCount = 0;
				while (true)
				{
					// The index may come from an earlier, longer list, so it is checked against
					// the current length before indexing.
					if (m_popupShown >= venderArr.length)
					{
						return;
					}
					String vender = venderArr[m_popupShown];
					m_popupShown++;
					// The index moves on before the vendor is tried, so a vendor that shows is not
					// repeated on the next call.
					if (m_popupShown >= venderArr.length)
					{
						m_popupShown = 0;
					}
					if (showPopupOfferOfType(vender))
					{
						return;
					}
					skipCount++;
					// Stops after trying as many vendors as the list holds, so a list where
					// nothing can show ends without looping.
					if (skipCount >= venderArr.length)
					{
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns whether the vendor counts as shown, which tells showPopupOffer to stop rotating.
	 * Platform 1 always returns false. getjarWall and unknown names return false, so the rotation
	 * moves on.
	 */
	public boolean showPopupOfferOfType(final String type)
	{
		boolean ret = false;
		if (SNSConfigManager.PLATFORM_CURRENT != 1)
		{
			if (type.equals("flurry"))
			{
				Thread thread = new Thread("flurryThread")
				{
					public void run()
					{

					}
				};
				thread.start();
				ret = true;
			}
			else if (type.equals("sponsorpayWall") || type.equals("sponsorpay"))
			{
				Thread thread = new Thread("sponsorpayThread")
				{
					public void run()
					{
						// The plugin is looked up and called on the new thread, not the caller's.
						SNSPlugin sponsorpay = SNSConfigManager.getPlugin("SNSSponsorpayObserver", "getSNSSponsorpayObserver");
						sponsorpay.callObjectMethod("showOfferWall");
					}
				};
				thread.start();
				ret = true;
			}
			else if (type.equals("aarkiWall") || type.equals("aarki"))
			{
				Thread thread = new Thread("aarkiThread")
				{
					public void run()
					{
						SNSPlugin aarki = SNSConfigManager.getPlugin("AarkiObserver", "getAarkiObserver");
						aarki.callObjectMethod("showOfferWall");
					}
				};
				thread.start();
				ret = true;
			}
			else if (type.equals("getjarWall"))
			{
				// getjar shows nothing and counts as not shown
			}
			else if (type.equals("applovin"))
			{
				// The work is handed to appLovineHandler, so it runs on that handler's Looper.
				appLovineHandler.sendEmptyMessage(0);
				ret = true;
			}
			else if (type.equals("playhavenOffer"))
			{
				ret = true;
			}
			else if (type.equals("playhaven"))
			{
				ret = true;
			}
			else if (type.equals("domod"))
			{
				Thread thread = new Thread("domodThread")
				{
					public void run()
					{

					}
				};
				thread.start();
				ret = true;
			}
			else if (type.equals("limei"))
			{
				Thread thread = new Thread("limeiThread")
				{
					public void run()
					{

					}
				};
				thread.start();
				ret = true;
			}
			else if (type.equals("metaps"))
			{
				SNSConfigManager.callPluginMethod("AdHelperMetaps", "getHelper", "showAd");
				ret = true;
			}
		}
		return ret;
	}
}
