/*
 * Screen that posts a story with a picture through the Kakao API, built on the SDK's base
 * post-story activity. onCreate takes the shared Kakao instance from SNSKakaoHelper, builds a
 * non-cancellable progress dialog and fills in default text. postStory then reads the text and the
 * permission box, attaches the image size and per-OS launch parameters, and sends the request. The
 * response handler shows the dialog while the request runs and dismisses it on error or
 * completion, closing the screen only on completion.
 */
package com.evsara.snsutils;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.kakao.api.story.BasePostStoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KakaoPostStoryActivity extends BasePostStoryActivity {

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field already holds the helper's instance while
		// the base class sets itself up.
		kakao = SNSKakaoHelper.getHelper().getKakao();
		super.onCreate(savedInstanceState);
		ProgressBar progressBar = new ProgressBar(getApplicationContext());
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar.setPadding(10, 10, 10, 10);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(progressBar);
		dialog.setCancelable(false);
		// Prefilled text that the user can edit before posting.
		etContent.setText("와우!  행운의 룰렛으로 엄청난 보상을 받았어요~");
	}

	@Override
	public void postStory() {

		// Example: a 640x480 bitmap turns mediaPath into mediaPath + "?width=640&height=480".
		String imageUrlWithParams = mediaPath + "?width="
				+ bitmap.getWidth() + "&height=" + bitmap.getHeight();

		// One launch parameter set per OS, android and ios, each with its own custom value.
		final ArrayList<Map<String, String>> executeParams = new ArrayList<Map<String, String>>();
		Map<String, String> metaInfoAndroid = new HashMap<String, String>();
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("executeurl", "custum_var=1");
		executeParams.add(metaInfoAndroid);

		Map<String, String> metaInfoIos = new HashMap<String, String>();
		metaInfoIos.put("os", "ios");
		metaInfoIos.put("executeurl", "custum_var=2");
		executeParams.add(metaInfoIos);

		final String content = etContent.getText().toString();
		final boolean isPermission = cbPermission.isChecked();

		kakao.postStory(new KakaoResponseHandler(getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
				if (!dialog.isShowing() || dialog.getWindow().isActive()) {
					dialog.show();
				}
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus,
					JSONObject result) {
				if (dialog.isShowing() || dialog.getWindow().isActive()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus,
					JSONObject result) {
				if (dialog.isShowing() || dialog.getWindow().isActive()) {
					dialog.dismiss();
				}
				Logger.getInstance().e(
						"httpStatus: " + httpStatus + ", kakaoStatus: "
								+ kakaoStatus + ", result: "
								+ result.toString());
				// Only completion closes the screen; after an error the user stays on it with the
				// text still in place.
				finish();
			}

		}, content, imageUrlWithParams, isPermission, executeParams);

	}

}
