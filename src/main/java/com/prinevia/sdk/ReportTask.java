/*
 * Posts a ReportRequest to the pay server's order/report path and wraps the answer's data in a
 * ReportResponse.
 */
package com.prinevia.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTask extends PayServerTask<ReportRequest, ReportResponse> {

	public ReportTask(Context context) {
		super(context, "order/report");
	}

	@Override
	protected JSONObject toJson(ReportRequest request) throws JSONException {
		return request.toJson();
	}

	@Override
	protected ReportResponse parse(JSONObject data) {
		return new ReportResponse(data);
	}
}
