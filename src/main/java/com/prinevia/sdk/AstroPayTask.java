/*
 * Runs an AstroPayRequest through the PayServerTask machinery, overriding getUrl with the
 * request's own URL and wrapping the answer in an AstroPayResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import org.json.JSONObject;

public class AstroPayTask extends PayServerTask<AstroPayRequest, AstroPayResponse> {

	public AstroPayTask(Context context) {
		super(context, "");
	}

	@Override
	protected String getUrl() {
		return request.getUrl();
	}

	@Override
	protected JSONObject toJson(AstroPayRequest request) {
		return request.toJson();
	}

	@Override
	protected AstroPayResponse parse(JSONObject data) {
		return new AstroPayResponse(data);
	}
}
