/*
 * A pay server task for "order/add": the OrderRequest builds its own JSON body, and the answer is
 * wrapped in an OrderResult.
 */
package com.prinevia.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderTask extends PayServerTask<OrderRequest, OrderResult> {

	public AddOrderTask(Context context) {
		super(context, "order/add");
	}

	@Override
	protected JSONObject toJson(OrderRequest request) throws JSONException {
		return request.toJson();
	}

	@Override
	protected OrderResult parse(JSONObject data) {
		return new OrderResult(data);
	}
}
