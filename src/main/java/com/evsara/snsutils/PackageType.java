/*
 * Singleton that reads the build's package type, app keyword and an optional load/save switch from
 * the app's manifest meta-data. initSession must run first: until then getPackageType returns -1
 * and getPackageAppKeyword returns an empty string. The PT_ constants name the integer
 * package-type codes.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageType {

	// 包类型 
	public static final int PT_GOOGLE_EN_FACEBOOK = 1;
	public static final int PT_TOPGAME_CN_WEIXIN_ALIPAY = 2;
	public static final int PT_GOOGLE_TW_FACEBOOK = 3;
	public static final int PT_MM_CN_WEIXIN_MM = 4;
	public static final int PT_AMAZON_EN_FACEBOOK = 5;
	public static final int PT_MM_CN_WEIXIN_MM_ALIPAY = 6;
	public static final int PT_MAXIS_EN_FACEBOOK_MAXIS = 7;
	public static final int PT_CY_EN_FACEBOOK_CY = 8;
	public static final int PT_MM_CN_WEIXIN_MM_TUYOO = 9;
	public static final int PT_GOOGLE_KR_KAKAO = 10;
	
	/**
	 * Created lazily by the first instance() call, without any locking.
	 */
	static PackageType s_instance = null;

	private int current_package_type = -1;
	private String keyword = "";
	
	public static PackageType instance() {
		if (s_instance == null)
			s_instance = new PackageType();
		return s_instance;
	}
	

	// 读包中的信息
	public Object readManifestMeta(Context ctx, String target) {
		// Looks up one meta-data key of this app's own package, and returns null when the key is
		// absent or the package lookup fails.
		Object rt = null;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			rt = bundle.get(target);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * The value -1 marks "not read yet", so only the first call reads the manifest and later calls
	 * change nothing.
	 */
	public void initSession(Context ctx) {
		//init its package type
		if ( current_package_type == -1)
		{
			Object rt = readManifestMeta( ctx, "PACKAGE_TYPE");
			current_package_type = (Integer)rt;
			rt = readManifestMeta( ctx, "APP_KEYWORD");
			keyword = (String)rt;
			
			rt = readManifestMeta( ctx, "SNS_DISABLE_GAME_LOADSAVE");
			// The switch is optional: without the key, SNS_DISABLE_GAME_LOADSAVE keeps its default
			// of 0.
			if ( rt != null)
				SNS_DISABLE_GAME_LOADSAVE = (Integer)rt;
		}
	}
	public int getPackageType()
	{
		return current_package_type;
	}
	
	public String getPackageAppKeyword()
	{
		return keyword;
	}
	
	public static int SNS_DISABLE_GAME_LOADSAVE = 0;
	
}
