/*
 * Posts a notify request to the pay server's order/notify path and wraps the answer's data in a
 * NotifyResponse; callers override onSuccess or onError to act on it.
 */
package com.prinevia.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyTask extends PayServerTask<NotifyRequest, NotifyResponse> {

	public NotifyTask(Context context) {
		super(context, "order/notify");
	}

	@Override
	protected JSONObject toJson(NotifyRequest request) throws JSONException {
		return request.toJson();
	}

	@Override
	protected NotifyResponse parse(JSONObject data) {
		return new NotifyResponse(data);
	}
}
