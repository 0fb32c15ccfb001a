// Stand-in for the cocos2d-x plugin wrapper: keeps the activity the plugins run in.
package org.cocos2dx.plugin;

import android.app.Activity;

public class PluginWrapper {

	private static Activity sContext = null;

	public static void init(Activity context) {
		sContext = context;
	}
}
