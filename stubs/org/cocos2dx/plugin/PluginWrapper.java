// Stand-in for the cocos2d-x plugin wrapper: no plugin here needs the activity it is given.
package org.cocos2dx.plugin;

import android.app.Activity;

public class PluginWrapper {

	/**
	 * Keeps nothing; plugin-x stores the context.
	 */
	public static void init(Activity context) {
	}
}
