// Stand-in for the Kakao SDK: the handler a Kakao call answers; onStart at the call, the result later on the main thread.
package com.kakao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {

	public KakaoResponseHandler(Context context) {
	}

	public void onStart() {
	}

	public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);

	void answer(final boolean ok, final int httpStatus, final int kakaoStatus, final JSONObject result) {
		onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok)
					onComplete(httpStatus, kakaoStatus, result);
				else
					onError(httpStatus, kakaoStatus, result);
			}
		});
	}
}
