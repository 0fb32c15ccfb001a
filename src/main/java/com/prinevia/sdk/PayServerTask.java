/*
 * Sends one request object as a JSON POST through one shared asynchronous client and turns the
 * answer into a result. Subclasses supply toJson and parse; callers override onStart, onSuccess or
 * onError. execute calls onStart, serializes the request and posts it; the response handler then
 * checks the answer's code, parses its data and calls onSuccess, or calls onError with a
 * NotifyError.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON POST to the pay server. The answer is {"code":0,"data":{...}}, or a non-zero code
 * with a message. Callbacks come on the looper of the thread that called execute, or on the HTTP
 * thread when that thread has none.
 */
public abstract class PayServerTask<Req, Resp> {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private final Context context;
	private final String path;
	/**
	 * Holds the request passed to the last execute call.
	 */
	protected Req request;

	protected PayServerTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public Context getContext() {
		return context;
	}

	/** The pay server URL (a setting) followed by the task's path. */
	protected String getUrl() {
		return ResourceUtils.getString(context, "prinevia_pay_server_url") + path;
	}

	protected abstract JSONObject toJson(Req request) throws JSONException;

	protected abstract Resp parse(JSONObject data) throws JSONException;

	protected void onStart() {
	}

	protected void onSuccess(Resp result) {
	}

	protected void onError(NotifyError error) {
	}

	@SafeVarargs
	public final void execute(Req... requests) {
		// Only the first argument is used; calling execute with no argument throws
		// ArrayIndexOutOfBoundsException.
		request = requests[0];
		onStart();
		StringEntity entity;
		try {
			// A request that cannot be serialized is reported with code -2 at once, on the calling
			// thread, and nothing is sent.
			entity = new StringEntity(toJson(request).toString(), "UTF-8");
		} catch (JSONException e) {
			onError(new NotifyError(-2, e.toString()));
			return;
		}
		client.post(context, getUrl(), entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Resp result;
				try {
					JSONObject body = new JSONObject(content);
					// An answer without a code counts as success.
					int code = body.optInt("code", 0);
					if (code != 0) {
						PayServerTask.this.onError(new NotifyError(code, body.optString("message")));
						return;
					}
					JSONObject data = body.optJSONObject("data");
					// An answer without a data object is parsed whole, so flat answers also work.
					result = parse(data != null ? data : body);
				} catch (JSONException e) {
					PayServerTask.this.onError(new NotifyError(-2, e.toString()));
					return;
				}
				PayServerTask.this.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Transport and HTTP failures use code -1, with the throwable's text as the
				// message.
				PayServerTask.this.onError(new NotifyError(-1, String.valueOf(error)));
			}
		});
	}
}
