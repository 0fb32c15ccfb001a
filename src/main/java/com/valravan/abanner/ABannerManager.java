/*
 * Front object that the host app creates to show the banner dialog: the constructor builds one
 * ABannerDialog and reports the app's version code through ALogManager. The showABanner overloads
 * hand the work to that dialog, and finishActivityWhenDialogDismissed ties the host Activity's
 * lifetime to it.
 */
package com.valravan.abanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valravan.alicead.AliceADManager;
import com.valravan.alog.ALogManager;

public class ABannerManager extends Activity {
	private Context mContext;
	private ABannerDialog aBannerDialog;

	private PackageManager manager;
	private PackageInfo packInfo;
	private int nVersionCode = 0;

	/**
	 * nVersionCode stays 0 when the package lookup fails, so a version report is always sent.
	 */
	public ABannerManager(Context context) {
		Log.d("AvocadoSDK", "ABannerManager");

		mContext = context;
		aBannerDialog = new ABannerDialog(mContext);

		// Report the host app's version code
		manager = context.getPackageManager();
		try {
			packInfo = manager.getPackageInfo(context.getPackageName(), 0);
			nVersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ALogManager aLogManager = new ALogManager();
		aLogManager.sendAVersion(nVersionCode);

	}

	public void showABanner() {
		Log.d("AvocadoSDK", "STEP3 showABanner");

		AliceADManager aliceADManager = new AliceADManager(mContext);
		// AliceAD is initialised before the walk starts from index 0; the other showABanner
		// overloads skip this step.
		aliceADManager.initAliceAD();

		aBannerDialog.loadABanner(0);
	}

	public void showABanner(int _bannerCount) {
		aBannerDialog.loadABanner(_bannerCount);
	}
	
	public void showABanner(String img_url, String target, String target2, String target3) {
		aBannerDialog.loadABanner(img_url, target, target2, target3);
	}
	

	public void finishActivityWhenDialogDismissed() {
		if (aBannerDialog != null) {
			// Precondition: the context given to the constructor must be an Activity, or the cast
			// throws when the dialog closes.
			aBannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity) mContext).finish();
				}
			});
		}
	}
}
