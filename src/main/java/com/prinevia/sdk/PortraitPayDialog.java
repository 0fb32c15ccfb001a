/*
 * Builds a PayDialog on a plain ListView of channels and passes the user info, so the user's
 * service name appears under the item when it is set.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinevia.paysdk.http.bean.ProductJson;
import com.prinevia.paysdk.user.UserInfo;

import java.util.List;

/**
 * The pay dialog for a portrait game: the item, the user and a list of channels.
 */
public class PortraitPayDialog extends PayDialog {

	public PortraitPayDialog(Activity activity, ProductItem item, List<ProductJson> products, UserInfo userInfo,
			AdapterView.OnItemClickListener listener) {
		// A new ListView is made for each dialog, because the parent adds it to its own layout.
		super(activity, item, products, userInfo, new ListView(activity), listener);
	}
}
