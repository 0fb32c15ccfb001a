/*
 * Callbacks the game layer uses to open popups on the activity, including a selector list built
 * from a title and item maps.
 */
package com.evsara.snsutils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity that shows the game layer's popup windows.
 */
public interface SNSPopupWindowListener {

	/** Shows the special offer's popup window. */
	void startPopupWindow();

	/**
	 * Each map in itemslist describes one selectable item.
	 */
	void showSelectorTemplet(String title, ArrayList<HashMap<String, Object>> itemslist);
}
