/*
 * Posts a ServiceInfoRequest to the pay server's service/info path and wraps the answer's data in
 * a ServiceInfo.
 */
package com.prinevia.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInfoTask extends PayServerTask<ServiceInfoRequest, ServiceInfo> {

	public ServiceInfoTask(Context context) {
		super(context, "service/info");
	}

	@Override
	protected JSONObject toJson(ServiceInfoRequest request) throws JSONException {
		return request.toJson();
	}

	@Override
	protected ServiceInfo parse(JSONObject data) {
		return new ServiceInfo(data);
	}
}
