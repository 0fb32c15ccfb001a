// Stand-in for the cocos2d-x engine helper: device queries answered from android.os.Build.
package org.cocos2dx.lib;

import android.os.Build;

public class Cocos2dxHelper {

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
