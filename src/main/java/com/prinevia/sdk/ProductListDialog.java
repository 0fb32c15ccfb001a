/*
 * Builds a PayDialog on a plain ListView of channels with no user info, so only the item line
 * appears above the list.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinevia.paysdk.http.bean.ProductJson;

import java.util.List;

/**
 * The plain pay dialog (dialog type "0"): the item and a list of its channels.
 */
public class ProductListDialog extends PayDialog {

	public ProductListDialog(Activity activity, ProductItem item, List<ProductJson> products,
			AdapterView.OnItemClickListener listener) {
		super(activity, item, products, null, new ListView(activity), listener);
	}
}
