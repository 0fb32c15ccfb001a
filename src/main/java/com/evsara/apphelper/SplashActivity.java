/*
 * Starts the app. onCreate sets up AppBaseActivity's static state, looks up resource ids by name,
 * shows the splash layout and loads the native library. It then wires SNSGameHelper and
 * SNSServerHelper together and starts the server chain, which later calls startGameScene to hand
 * over to the game activity.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSNativeLibLoader;
import com.evsara.snsutils.SNSServerHelper;

/**
 * Launcher screen. It resolves the game activity and the shared resource ids, loads the native
 * game library and runs the server load chain; the chain ends in startGameScene(), which opens
 * the game activity with fromActivity=logo.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBaseActivity.staticInit(this);
		// This must run before setContentView, since the layout id used there is filled in here.
		initResourceIds();
		setContentView(AppBaseActivity.R_layout_activity_splash);

		// the package type picks the billing platform in SNSGameHelper's constructor
		PackageType.instance().initSession(this);
		SNSNativeLibLoader.initNativeLib(this, "game", "libgame.so");

		// All of the wiring happens before startGame, which is called last.
		SNSGameHelper.getHelper().setSplashActivity(this);
		SNSServerHelper.getHelper().setActivity(this);
		// the status request reads the server key through the game data listener
		SNSConfigManager.getConfigManager().setGameDataListener(SNSGameHelper.getHelper());
		SNSServerHelper.getHelper().setAppDelegate(SNSGameHelper.getHelper());
		SNSServerHelper.getHelper().startGame();
	}

	/**
	 * Each id is resolved from its R-style name through AppBaseActivity.resourceId and stored in
	 * one of AppBaseActivity's static fields for later use.
	 */
	private static void initResourceIds() {
		AppBaseActivity.r_drawable_icon = AppBaseActivity.resourceId("R.drawable.icon");
		AppBaseActivity.r_string_appname = AppBaseActivity.resourceId("R.string.app_name");
		AppBaseActivity.r_drawable_close = AppBaseActivity.resourceId("R.drawable.close");
		AppBaseActivity.R_layout_activity_splash = AppBaseActivity.resourceId("R.layout.activity_splash");
		AppBaseActivity.R_menu_activity_splash = AppBaseActivity.resourceId("R.menu.activity_splash");
		AppBaseActivity.R_layout_fb_list_items = AppBaseActivity.resourceId("R.layout.fb_list_items");
		AppBaseActivity.R_id_FB_USER_ItemImage = AppBaseActivity.resourceId("R.id.ItemImage");
		AppBaseActivity.R_id_FB_USER_ItemTitle = AppBaseActivity.resourceId("R.id.ItemTitle");
		AppBaseActivity.R_id_FB_USER_ItemText = AppBaseActivity.resourceId("R.id.ItemText");
		AppBaseActivity.R_id_FB_USER_CheckBox1 = AppBaseActivity.resourceId("R.id.CheckBox1");
		AppBaseActivity.r_layout_fb_list_users = AppBaseActivity.resourceId("R.layout.fb_list_users");
		AppBaseActivity.r_id_button_close = AppBaseActivity.resourceId("R.id.button_close");
		AppBaseActivity.r_id_fb_listView = AppBaseActivity.resourceId("R.id.fb_listView");
		AppBaseActivity.R_id_button_send = AppBaseActivity.resourceId("R.id.button_send");
	}

	/**
	 * End of the load chain: opens the game activity as coming from the splash screen, with the
	 * link it was started with.
	 */
	public void startGameScene() {
		Intent intent = new Intent(this, AppBaseActivity.appclass);
		intent.putExtra("fromActivity", "logo");
		// a link the game activity handed over
		intent.setData(getIntent().getData());
		startActivity(intent);
		// Finishing keeps the splash out of the back stack, so Back from the game does not return
		// to it.
		finish();
	}
}
