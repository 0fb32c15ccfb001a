/*
 * A landscape PayDialog that differs only by the list view it passes up: a two-column GridView
 * built before the super call.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.user.UserInfo;

import java.util.List;

/**
 * The pay dialog for a landscape game: the item, the user and the channels in two columns.
 */
public class LandscapePayDialog extends PayDialog {

	public LandscapePayDialog(Activity activity, ProductItem item, List<ProductJson> products, UserInfo userInfo,
			AdapterView.OnItemClickListener listener) {
		super(activity, item, products, userInfo, newGrid(activity), listener);
	}

	/**
	 * This is static because it runs as an argument to super(), before the instance exists.
	 */
	private static GridView newGrid(Activity activity) {
		GridView grid = new GridView(activity);
		grid.setNumColumns(2);
		return grid;
	}
}
