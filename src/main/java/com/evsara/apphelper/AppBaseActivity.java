/*
 * Hosts the game inside a Cocos2d-x activity and passes its lifecycle on to helper singletons and
 * to plugins called by name through SNSConfigManager.callPluginMethod. An instance only becomes
 * active when launched with the extra fromActivity equal to "logo". Any other launch forwards its
 * data URI to SplashActivity and finishes, and the lifecycle overrides then return early because
 * fromSplash is false. The active instance stores itself in gameActivity and copies deep-link
 * parameters into config defaults. It pauses the game on the GL thread in onPause and unpauses it
 * one second after onResume unless another pause came first. It also owns a full-screen
 * promotional popup, a friend-picker dialog whose selections live in checkBoxRes, the exit prompt,
 * and static helpers that resolve resource ids by reflection.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSAmazonPurchaseListener;
import com.evsara.snsutils.SNSAmazonPurchasingObserver;
import com.evsara.snsutils.SNSClassCaller;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSNativeLibLoader;
import com.evsara.snsutils.SNSPopupWindowListener;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.WeiXinHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * Receives purchase, popup-window and WeiXin request/response callbacks besides being the game's
 * main activity, so helpers can reach it through gameActivity or the listener interfaces.
 */
public class AppBaseActivity extends Cocos2dxActivity implements SNSAmazonPurchaseListener, SNSPopupWindowListener, IWXAPIEventHandler ,ApplicationInterface {

	/**
	 * Set only on the active path of onCreate, so it stays null while the redirecting instance
	 * runs.
	 */
	public static AppBaseActivity gameActivity = null;
	/**
	 * Overlay container for the promotional popup; built once by startPopupWindow, then cleared
	 * and refilled on later calls, and hidden rather than removed by closePopupWindow.
	 */
	private LinearLayout framelayout = null;
    /**
     * Saved state kept so startCheckingGameStatus can pass it to the server helper; onCreate
     * assigns it before calling that method.
     */
    private Bundle instanceState = null;
    /**
     * Raised by exit() before the activity finishes so onStop skips its background bookkeeping
     * during shutdown.
     */
    public static boolean s_willExit = false;
    
    /**
     * Class of the main activity, resolved by staticInit; stays null if the meta-data name cannot
     * be loaded.
     */
    public static Class<?> appclass = null;
    static String  s_packageName = null;
    static String  s_mainActivityName = null;
    
    /**
     * Resource ids used by the shortcut, popup and friend-list code; they default to 0 and must
     * hold real ids before those paths inflate layouts or load drawables.
     */
    public static int r_drawable_icon ;
    public static int r_string_appname ;
    public static int r_drawable_close ;
    
    public static int R_layout_activity_splash;
    public static int R_menu_activity_splash;
    
    public static int R_layout_fb_list_items;
    public static int R_id_FB_USER_ItemImage;
	public static int R_id_FB_USER_ItemTitle;
	public static int R_id_FB_USER_ItemText;
	public static int R_id_FB_USER_CheckBox1;
    
	public static int r_layout_fb_list_users;
	public static int r_id_button_close;
	public static int r_id_fb_listView;
	public static int R_id_button_send;

    /**
     * Builds the main activity class name from the package name and the MAIN_ACTIVITY_NAME
     * meta-data value, e.g. package "a.b" and value "Main" give "a.b.Main". A missing package or
     * class only prints a stack trace and leaves appclass null.
     */
    public static void staticInit(Activity act)
    {
    	s_packageName = act.getPackageName();
 		try {
 			ApplicationInfo appInfo = act.getPackageManager()
 					.getApplicationInfo(act.getPackageName(),PackageManager.GET_META_DATA);
 			s_mainActivityName = appInfo.metaData.getString("MAIN_ACTIVITY_NAME");
 			appclass = Class.forName(s_packageName + "." + s_mainActivityName);

 		} catch (ClassNotFoundException e) {
 			e.printStackTrace();
 		} catch (PackageManager.NameNotFoundException e) {
 			e.printStackTrace();
 		}
    }

    /**
     * Turns a dotted resource path into a field read on the app's generated R class, e.g.
     * "R.id.foo" becomes "R$id.foo", splits into class "R$id" and field "foo", and reads
     * s_packageName + ".R$id".foo. Only the last segment is the field name, so "R.a.b.c" reads
     * field c of class R$a.b. s_packageName must already be set by staticInit.
     */
    public static int resourceId(String res)
    {
		if( res.startsWith("R.") ) res = res.replace("R.", "R$");
		String[] arr = res.split("\\.");
		String classname = arr[0];
		for(int idx = 1; idx < arr.length-1; ++idx)
			classname += ("." + arr[idx]);
		int id = (Integer)SNSClassCaller.getStaticField(s_packageName + "." + classname, arr[arr.length-1]);
		return id;
    }
    /**
     * Same lookup as the one-argument form, but resolves the R class under the given package
     * instead of s_packageName.
     */
    public static int resourceId(String res, String packageName)
    {
		if( res.startsWith("R.") ) res = res.replace("R.", "R$");
		String[] arr = res.split("\\.");
		String classname = arr[0];
		for(int idx = 1; idx < arr.length-1; ++idx)
			classname += ("." + arr[idx]);
		int id = (Integer)SNSClassCaller.getStaticField(packageName + "." + classname, arr[arr.length-1]);
		return id;
    }

    @Override 
	protected void onCreate(Bundle savedInstanceState) {
		s_willExit = false;
		// Only the splash screen marks its launch with "logo"; a null or different extra means
		// this launch must be redirected.
		String fromActivity = getIntent().getStringExtra("fromActivity");
		fromSplash = true;
		if(fromActivity == null || (!fromActivity.equals("logo")) )
		{
			fromSplash = false;
			// The redirecting path loads the native library before super.onCreate runs.
			SNSNativeLibLoader.initNativeLib(this, "game", "libgame.so");
		}

		super.onCreate(savedInstanceState);

		// A direct launch is bounced through SplashActivity with the same data URI, so deep links
		// survive the redirect. The splash is expected to relaunch this activity with fromActivity
		// set to "logo".
		if(!fromSplash)
		{
			Intent intent = new Intent();
			intent.setClass(AppBaseActivity.this, SplashActivity.class);
			intent.setData(getIntent().getData());
			startActivity(intent);
			finish();
		}
		else
		{
			// Argument is in milliseconds as passed to the superclass helper; only the active
			// instance sets it.
			setKeydownDelay(1000); 
			
			PackageType.instance().initSession(this);
			PluginWrapper.init(this);
			
			instanceState = savedInstanceState;
			SNSGameHelper.getHelper().initSession(this);
			
			// Deep-link handling runs only when the launch intent carries a URI.
			Uri intenturi = getIntent().getData();
			if(intenturi != null)
			{
				SNSConfigManager.getConfigManager().setContext(this);
				// A request_ids query parameter is handed to the Facebook helper as an invite
				// request id.
				String requestIdParam = intenturi.getQueryParameter("request_ids");
				if(requestIdParam != null)
					SNSFacebookHelper.getHelper().setInviteRequestIdParam(requestIdParam);

				String uriScheme = intenturi.getScheme();
				String adxid = intenturi.getQueryParameter("ADXID");
				// The ADX plugin gets initSession before onUriScheme so it has the activity before
				// it handles the id.
				if(adxid != null && adxid.length()>0)
				{
				 	SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "initSession", this);
					SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "onUriScheme", adxid);
				}
				
				// Gift links are honoured only when the URI scheme equals game config parameter 3
				// and both gift and sig are present.
				String appScheme = SNSGameHelper.getHelper().getGameConfigParam(3);
				if (uriScheme.equals(appScheme))
				{
 					String gift = intenturi.getQueryParameter("gift");
 					String sig = intenturi.getQueryParameter("sig");
 					if (gift != null && sig != null)
 					{
 						String unescapeStr = null;
 						try {
 							// If decoding fails, unescapeStr stays null and null is stored as
 							// gmLinkGift while the raw sig is still stored.
 							unescapeStr = URLDecoder.decode(gift,"UTF-8");
 						} catch (UnsupportedEncodingException e1) {
 							e1.printStackTrace();
 						}
 						SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGift",unescapeStr);
						SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGiftSig",sig);

 				    }
 				}
 				
			}

			gameActivity = this;
			
			// Runs after instanceState and gameActivity are set, because it passes the saved state
			// to the server helper.
			startCheckingGameStatus();
			
			// log the signing key hash for Facebook
			try {
	            PackageInfo info = getPackageManager().getPackageInfo(
	                    getPackageName(),
	                    PackageManager.GET_SIGNATURES);
	            // Logs a Base64 SHA digest of each signing certificate; lookup or algorithm
	            // failures are only logged.
	            for (Signature signature : info.signatures) {
	                MessageDigest md = MessageDigest.getInstance("SHA");
	                md.update(signature.toByteArray());
	                Log.d("facebook KeyHash:", "-----face------"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	        	Log.d("facebook KeyHash:", "NameNotFoundException");
	        } catch (NoSuchAlgorithmException e) {
	        	Log.d("facebook KeyHash:", "NoSuchAlgorithmException");
	        }
			
			Log.d("facebook KeyHash:", "slots oncreate()");
			// Package type 12 additionally initialises the SNSFunplusHelper plugin; the other
			// lifecycle methods forward to it under the same check.
			if(PackageType.instance().getPackageType()==12)
			{
				SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "initSession", this);
			}

		}
	}
	
	/**
	 * Order matters: the popup listener is registered before the server helper starts the game
	 * scene, so startPopupWindow can be called back, and onGameSceneLoaded receives the state
	 * saved in onCreate.
	 */
	public void startCheckingGameStatus()
	{
		SNSGameHelper.getHelper().initSession(this);
		SNSConfigManager.getConfigManager().registerPopupWindowlistener(this);
	    SNSServerHelper.getHelper().initSession(this);
	    SNSServerHelper.getHelper().startGameScene();
	    SNSServerHelper.getHelper().onGameSceneLoaded(this, instanceState);
	}
	
	public void onGameSceneLoaded()
	{
		
	}

	/**
	 * Overwritten by onCreate on every launch; every lifecycle override checks it so the
	 * redirecting instance does no game work.
	 */
	boolean fromSplash = true; 
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(!fromSplash)
			return;

    	// The request-id map is replaced on every start, so ids stored through storeRequestId last
    	// only until the next onStart.
    	requestIds = new HashMap<String, String>();
 		// Platform value 1 registers the Amazon purchasing observer with this activity as
 		// listener; platform value 0 starts the Google game service, ChartBoost and Flurry plugins
 		// instead.
 		if(SNSConfigManager.PLATFORM_CURRENT == 1)
 		{
 			PurchasingManager.registerObserver(new SNSAmazonPurchasingObserver(this));
 		}
 		else if(SNSConfigManager.PLATFORM_CURRENT == 0)
 		{
 			SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "onStart");
 			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onStart");
 			SNSConfigManager.callPluginMethod("SNSFlurryHelper", "getHelper", "onStart");
 		}
 		if(PackageType.instance().getPackageType()==12)
			SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onStart");
	}
	
    @Override
    protected void onStop() {
        super.onStop();
        
        // Skipped while exiting so a shutdown does not report the app as going to the background.
        if(s_willExit || !fromSplash)
        	return;

        SNSConfigManager.getConfigManager().logErrorInfo("SlotsCasino onStop");
    	        
  		SNSGameHelper.getHelper().onGoesBackground();
  		SNSConfigManager.getConfigManager().logErrorInfo("application goes background");
  		
  		if(SNSConfigManager.PLATFORM_CURRENT==0 )
  		{
 			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onStop");
 			SNSConfigManager.callPluginMethod("SNSFlurryHelper", "getHelper", "onStop");
  		}
  		if(PackageType.instance().getPackageType()==12)
			SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onStop");
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	if(!fromSplash)
    		return;
    	
    	// Pairs with onGoesBackground in onStop so the game helper sees foreground/background
    	// transitions.
    	SNSGameHelper.getHelper().onGoesForground();
    	SNSConfigManager.getConfigManager().logErrorInfo("application goes forground");
    }
    
    /**
     * Shared between onPause and the delayed task in onResume: onResume clears it, onPause sets
     * it, and the task unpauses only if it is still false.
     */
    boolean homeKeyDown = true;
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if(!fromSplash)
    		return;
        
        homeKeyDown = true;
        // Pausing is posted to the GL thread so the game engine is paused from its own thread.
        runOnGLThread( new Runnable(){
			public void run() {
	   			Log.d("PAUSE GAME:","game pause ...");
	 			SNSGameHelper.getHelper().pauseGame(true);			
			}
		});
        
        if(PackageType.instance().getPackageType()==12)
			SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onPause");
    }

	@Override
    protected void onResume() {
        super.onResume();
         
        if(!fromSplash)
    		return;

        homeKeyDown = false;
        
        // The unpause is delayed 1000 ms and then posted to the GL thread. Example: resume at t=0
        // and pause again at t=400 ms; homeKeyDown becomes true, so the task at t=1000 leaves the
        // game paused.
        new Handler().postDelayed(new Runnable() {
			public void run() {
		        runOnGLThread(new Runnable(){
					public void run() {
						if(!homeKeyDown)
						{
							Log.d("PAUSE GAME:","game run ...");
				 			SNSGameHelper.getHelper().pauseGame(false);							
						}
					}
		        });
			}
		},1000);
		
		
		// for SNS facebook Call back.
  		if(SNSConfigManager.PLATFORM_CURRENT==1 
	    		|| SNSConfigManager.PLATFORM_CURRENT==0
	    		|| SNSConfigManager.PLATFORM_CURRENT==5 
	    		|| SNSConfigManager.PLATFORM_CURRENT==4
	    		|| SNSConfigManager.PLATFORM_CURRENT==7
	    		|| SNSConfigManager.PLATFORM_CURRENT==8
	    		|| SNSConfigManager.PLATFORM_CURRENT==9
	    		)
          	SNSFacebookHelper.getHelper().onResume();
  		
  		// On platform 1 each resume asks the Amazon purchasing manager for the user id; results
  		// arrive through the registered observer.
  		if(SNSConfigManager.PLATFORM_CURRENT == 1)
  	 		PurchasingManager.initiateGetUserIdRequest();
  		if(PackageType.instance().getPackageType()==12)
			SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onResume");
    }

    /**
     * Request id to sub-type map filled by storeRequestId and read through getRequestIDs; null
     * until the first onStart on the active path.
     */
    public Map<String, String> requestIds;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(!fromSplash)
    		return;

		// The server helper adds its own data to the saved bundle that later reaches
		// onGameSceneLoaded.
		SNSServerHelper.getHelper().onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		// On the redirecting path the result is dropped before super.onActivityResult runs.
		if(!fromSplash)
    		return;

		super.onActivityResult(requestCode, resultCode, data);
		SNSGameHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
		// Every result is offered to the game helper and the Google game service plugin; the Kakao
		// plugin sees it only when the game language code is "ko".
		SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "onActivityResult", requestCode, resultCode, data);
		if( "ko".equals(SNSGameHelper.getHelper().getLanguageCode()) )
		{
			SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "onActivityResult", requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onDestroy() {
		// Helpers are torn down before super.onDestroy; the redirecting instance skips them
		// because it never started them.
		if(fromSplash)
		{
			SNSGameHelper.getHelper().onDestroy();
			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onDestroy");
	 		if(SNSConfigManager.PLATFORM_CURRENT==0 )
	  			SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "onStop");
			if(PackageType.instance().getPackageType()==12)
				SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onDestroy");	
		}
  		
		super.onDestroy();

	}
	
	/**
	 * The redirecting instance swallows every key. On the active path a first back press closes
	 * the IAP popup if it is visible. Otherwise a logged-in Kakao package posts native request 4,
	 * then the promo popup is closed if visible or onBackPressed runs. Repeated back events and
	 * other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(!fromSplash)
			return true;

		boolean res = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(SNSMultiIAPBillingHelper.getHelper().isVisible())
			{
				SNSMultiIAPBillingHelper.getHelper().closePopupView();
			}
			else
			{
				if(PackageType.instance().getPackageType() == PackageType.PT_GOOGLE_KR_KAKAO)
				{
					boolean islogin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
					if(islogin)
						SNSConfigManager.getConfigManager().getGameDataListener().postRequestNative(4);
				}
				if (framelayout != null && framelayout.getVisibility() == View.VISIBLE) {
					closePopupWindow();
				} else {
					this.onBackPressed();
				}
			}
        } else {
        	if(keyCode == KeyEvent.KEYCODE_HOME){
        		event.getRepeatCount();
        	}
			res = super.onKeyDown(keyCode, event);
        }
		
		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed on the redirecting path and while the IAP popup is visible, so they
		// never reach the game view.
		if(!fromSplash)
			return true;

		// ignore touches while the IAP popup is shown
		if (SNSMultiIAPBillingHelper.getHelper().isVisible()) {
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * On platform 0 the ChartBoost plugin may consume the back press; a null or false result falls
	 * through to the exit prompt.
	 */
	public void onBackPressed() {
		if(SNSConfigManager.PLATFORM_CURRENT == 0)
		{
			Boolean res = (Boolean)SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "backPressed");
			if(res!=null && res)
				return;
		}
		showExitPromptDialog();
	}
	
	/**
	 * Exit the whole game
	 */
    public void exit()
    {
    	// The flag is raised first so the onStop triggered by finish() skips its work; the process
    	// is then killed outright.
    	s_willExit = true;
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid()); 
		System.exit(0);
    }
    
	/**
	 * Save data is uploaded when the prompt opens, before the user answers. Button 0 is the first
	 * label, "Yes", which destroys the game helper and exits; any other button only closes the
	 * dialog.
	 */
	protected void showExitPromptDialog() 
	{
		SNSDialogListener handle = new SNSDialogListener()
        {
			public void onButtonClick(int button)
			{
				if(button == 0)
				{
					SNSGameHelper.getHelper().onDestroy();
					AppBaseActivity.this.exit();
				}
			}
        };
		
        SNSServerHelper.getHelper().uploadSaveDataToServer();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSConfigManager.getConfigManager().showAlertDialog(mgr.getLocalizedString("prompt_systemmsg", "System Message"), 
			mgr.getLocalizedString("prompt_askexit", "Are you sure you want to quit?"),
			new String[] {mgr.getLocalizedString("prompt_yes", "Yes"), 
				mgr.getLocalizedString("prompt_no", "No")}, handle);
	}
	
	/**
	 * The addShortcut flag is written before the check, so this runs at most once even when a
	 * shortcut already exists. The broadcast asks the launcher for a non-duplicate shortcut that
	 * opens SplashActivity.
	 */
	private void addShortcutToDesktop() {
		int isAdd = SNSConfigManager.getConfigManager().getNSDefaultInt("addShortcut");
		if( isAdd== 1 ) 
			return;
		
		SNSConfigManager.getConfigManager().setNSDefaultInt("addShortcut", 1);
		String appName = this.getResources().getText(r_string_appname).toString();
		if (!hasShortCut()) {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("duplicate",false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			shortcut.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, r_drawable_icon));
			Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			sendBroadcast(shortcut);
		}
	}
	
	/**
	 * Finds a launcher settings provider by its read permission, falling back to its write
	 * permission, then queries its favorites for a row titled with the app name. No authority
	 * found, a null cursor or an empty result all return false.
	 */
	public boolean hasShortCut() {
		String AUTHORITY = getAuthorityFromPermission(this, "com.android.launcher.permission.READ_SETTINGS");
		if (AUTHORITY == null) {
			AUTHORITY = getAuthorityFromPermission(this, "com.android.launcher.permission.WRITE_SETTINGS");
		}
		Uri CONTENT_URI = null;
		if (AUTHORITY == null) {
			Log.e("", "no authority");
			return false;
		} else {
			Log.e("", "authority:" + AUTHORITY);
			CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		}
		String appName = this.getResources().getText(r_string_appname).toString();
		Cursor c = getContentResolver().query(CONTENT_URI, null,"title=?", new String[] { appName }, null);

		// Check it
		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	}

	/**
	 * Scans the providers of every installed package and returns the authority of the first one
	 * whose read or write permission equals the given string; a null permission or no match gives
	 * null.
	 */
	static String getAuthorityFromPermission(Context context, String permission) {
		String res = null;

		if (permission == null) return res;
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos == null) return res;

		for (PackageInfo info : packInfos) {
			ProviderInfo[] providers = info.providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					if (permission.equals(provider.readPermission)) {
						return provider.authority;
					}
					if (permission.equals(provider.writePermission)) {
						return provider.authority;
					}
				}
			}
		}
		return res;
	}
	
	@Override
	public void startPopupWindow()
	{
		// Does nothing when the config manager has no popup image path.
		String popupImagePic = SNSConfigManager.getConfigManager().getPopupWindowImagePath();
		if(popupImagePic != null)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT ); 
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT ); 
			
			if(framelayout == null)
			{
				framelayout=new LinearLayout(this);
				framelayout.setGravity(android.view.Gravity.CENTER);
				// ARGB value: a semi-transparent black backdrop behind the popup.
				framelayout.setBackgroundColor(0xcc000000);
				addContentView(framelayout,lp);
			}
			else
			{
				framelayout.removeAllViews();
			}
			LinearLayout ll2 = new LinearLayout(this);
			ll2.setGravity(android.view.Gravity.LEFT|android.view.Gravity.TOP);
			framelayout.addView(ll2, lp2);
			
			ImageView btnPop = new ImageView(this);
			
			DisplayMetrics dm = new DisplayMetrics();     
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			
			// Integer math multiplies before dividing, e.g. a 1280x720 screen gives a 960x540
			// image area and a close button of 540/6 = 90 pixels.
			int Devicewidth = dm.widthPixels*3/4;
			int Deviceheight = dm.heightPixels*3/4;
			
			btnPop.setMinimumWidth(Devicewidth);
			btnPop.setMinimumHeight(Deviceheight);
			// The image is loaded from a file path; tapping it starts the special IAP purchase.
			btnPop.setImageDrawable(Drawable.createFromPath(popupImagePic));
			btnPop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SNSConfigManager.getConfigManager().buySpecialIAP();
				}
			});
			ll2.addView(btnPop);
			
			ImageView btnClose = new ImageView(this);
			btnClose.setMinimumWidth(Deviceheight/6);
			btnClose.setMinimumHeight(Deviceheight/6);
			String closeImagepath = SNSConfigManager.getConfigManager().getPopupWindowCloseImagePath();
			// Uses the configured close image if there is one, otherwise the bundled
			// r_drawable_close resource.
			if(closeImagepath != null )
			{
				btnClose.setImageDrawable(Drawable.createFromPath(closeImagepath));
			}
			else 
			{
				btnClose.setImageDrawable(getResources().getDrawable(r_drawable_close));
			}
			
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closePopupWindow();
				}
			});
			
			ll2.addView(btnClose);
			
			framelayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void closePopupWindow() {
		// Hides the overlay without removing it, so the next startPopupWindow reuses the same
		// container; framelayout must already exist.
		framelayout.setVisibility(View.GONE);
	}
	
	public void storeRequestId(String requestId, String subType) {
		// Writes into the map created in onStart, so it needs onStart to have run on the active
		// path.
		requestIds.put(requestId, subType);
	}
	
	public String getCurrentUser(){
		return currentUser;
	}
	public void setCurrentUser(String name)
	{
		currentUser = name;
	}
	
	public String getIAPPrefix(){
		// package id + "."
		return SNSConfigManager.getConfigManager().getPackageID() + ".";
	}
	public Map<String, String> getRequestIDs(){
		return requestIds;
	}
	private String currentUser;
	
	Dialog facebookDialog = null;
	ArrayList<String> checkBoxRes = new ArrayList<String>();
	ArrayList<HashMap<String, Object>> itemsList = null;
	/// facebook friend list
	public void showFaceBookInviteFriendsList(final String title, final ArrayList<HashMap<String, Object>> itemslist, final SNSFBFriendListListener callback, final Object user_data)
	{
		// Empty lists and a second call while the dialog is still showing are ignored.
		if(itemslist.size()==0)
		{
			return;
		}
		
		if( facebookDialog != null && facebookDialog.isShowing())
		{
			return;
		}
		
		itemsList = itemslist;
		
		// One slot per row: "" means unchecked, otherwise the slot holds that row's ItemText uid.
		// Selections live here because ListView recycles row views.
		checkBoxRes.clear();
		for(int i = 0; i< itemslist.size(); i++)
			checkBoxRes.add("");
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		LinearLayout fb_framelayout=new LinearLayout(this);
		fb_framelayout.setLayoutParams(lp);
		fb_framelayout.setGravity(android.view.Gravity.LEFT|android.view.Gravity.TOP);
		LayoutInflater inflater = LayoutInflater.from(this);  
		LinearLayout ll2 = (LinearLayout)inflater.inflate(r_layout_fb_list_users, null);
		ll2.setGravity(android.view.Gravity.LEFT|android.view.Gravity.TOP);
		
		if(title != null && title.length() > 0){
			TextView tview = (TextView) ll2.findViewById(resourceId("R$id.fb_users_title") );
			tview.setText(title);
		}
		
		fb_framelayout.addView(ll2);
		
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		// The list fills the dialog's content area; the dialog window itself is sized at the end
		// of this method.
		int width = LinearLayout.LayoutParams.MATCH_PARENT;
		int height = LinearLayout.LayoutParams.MATCH_PARENT;
		
		
		TextView btnClose = (TextView) ll2.findViewById(r_id_button_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Closing drops the item list and selections without calling the callback.
				itemsList = null;
				checkBoxRes.clear();
				facebookDialog.dismiss();
			}
		});
		
		final ListView list = (ListView) ll2.findViewById(r_id_fb_listView);
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, itemslist,
				R_layout_fb_list_items, new String[] { "ItemImage", "ItemTitle", "ItemText"}, 
				new int[] { R_id_FB_USER_ItemImage, R_id_FB_USER_ItemTitle, R_id_FB_USER_ItemText }) 
		{  
			@Override  
			public View getView(int position, View convertView, ViewGroup parent) 
			{  
				RelativeLayout layout = (RelativeLayout) super.getView(position, convertView, parent);  
				
				CheckBox cb = (CheckBox) layout.findViewById(R_id_FB_USER_CheckBox1);  
				// The row position is stored as the tag so the shared click handler knows which
				// slot to update.
				cb.setTag(position);  
				// Recycled rows take their checked state from checkBoxRes, not from whatever the
				// reused view showed before.
				cb.setChecked(checkBoxRes.get(position).length() > 0);
				cb.setOnClickListener(new View.OnClickListener() {  
					public void onClick(View v) 
					{  
						CheckBox cb = (CheckBox) v;  
						int index  = (Integer)v.getTag();
						if (cb.isChecked()) 
						{
							String uid = (String)itemsList.get(index).get("ItemText");
							checkBoxRes.set(index, uid);
						} 
						else 
						{
							checkBoxRes.set(index,"");
						}
					}  
				});  
				return layout;  
			}  
			
			@Override
			public void setViewImage(ImageView v, String value)
			{
				// Only the avatar view is bound: the uid value is mapped to a cached icon path. A
				// file that exists but cannot be decoded is deleted, and a missing file clears the
				// image.
				if (v.getId() == R_id_FB_USER_ItemImage){
					String file = SNSFacebookHelper.getHelper().getFacebookIconPath(value);
					File imgf = new File(file);
					if(imgf.exists()){
						Bitmap img = BitmapFactory.decodeFile(file);
						if(img != null) {
							v.setImageBitmap(img);
						}
						else{
							imgf.delete();
						}
					}
					else{
						v.setImageBitmap(null);
					}
				}
			}
		};  
		
		list.setAdapter(listItemAdapter); 
		LinearLayout.LayoutParams lp_list = new LinearLayout.LayoutParams(width, height);
		list.setLayoutParams(lp_list);
		
		TextView send = (TextView) ll2.findViewById(R_id_button_send);
		
		send.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Joins the non-empty slots with commas and splits them again for the callback,
				// e.g. slots ["", "11", "22"] give "11,22" and then ["11", "22"]. With nothing
				// selected the dialog stays open and the callback is not called.
				String sb = "";
				for(int i = 0; i < checkBoxRes.size(); i++)
				{
					String s = checkBoxRes.get(i);
					if(s.length()>0)
					{
						if (sb.length() != 0)
			                sb += ",";
						sb+= checkBoxRes.get(i);
					}
				}
				if(sb.length()>0)
				{
					facebookDialog.dismiss();
					callback.onSendButtonClicked(sb.toString().split("\\,"), user_data);
				}
			}
		});
		
		Dialog internalDialog = new Dialog(this);
		facebookDialog = internalDialog;
		internalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		internalDialog.setContentView(fb_framelayout);
		
		Window dialogWindow = internalDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		// The dialog takes 90% of the screen height and the full width, e.g. 1152 of 1280 pixels
		// high.
		p.height= (int)(metric.heightPixels*0.9);
		p.width = dm.widthPixels;
		dialogWindow.setAttributes(p);
		
		internalDialog.show();
	}
	
	public static  Bitmap returnBitMap(String uid) 
	{ 
	    Bitmap bitmap = null; 
	    if (bitmap == null) {
	    	return null;
	    }
	    return resizeBitmap(bitmap,100,100);
	} 

	/**
	 * Scales each axis on its own to the target size, e.g. a 200x50 bitmap with w=h=100 uses
	 * factors 0.5 and 2.0, so the aspect ratio is not kept.
	 */
	private static Bitmap resizeBitmap(Bitmap bitmap, float w, float h)
	{
		Matrix matrix = new Matrix(); 
		matrix.postScale(w/bitmap.getWidth(), h/bitmap.getHeight());
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true); 
		return resizeBmp;
	}
	
	@Override
	public void showSelectorTemplet(String title,ArrayList<HashMap<String, Object>> itemslist)
	{
		
	}

	// WEIXIN
	@Override
	public void onReq(BaseReq req) {
		// WeiXin SDK requests and responses are logged and then handed unchanged to WeiXinHelper.
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onReq()");
		WeiXinHelper.getHelper().onReq(req);
	}
	
	@Override
	public void onResp(BaseResp resp) {
		SNSConfigManager.getConfigManager().logErrorInfo("run weixinhelper onResp()");
		WeiXinHelper.getHelper().onResp(resp);
	}
	
	public void cancelPush(int id) {
		// Removes the posted notification with this id from the notification manager.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	public String getAppScheme(){return null;};
	public String getAppKeyword(){return "";}; 
}
