/*
 * Runs the reward flow for the ad network and owns one AliceADDialog. initAliceAD posts the app
 * key and ANDROID_ID with RewardClear "0" to read the points waiting for this user. If the
 * pipe-separated reply has code "1" and at least 20 points, it sends points/20 as crystal to the
 * URL in ASettingManager.aliceshockreward. Only after that post succeeds does it post again with
 * RewardClear "1". showAliceAD hands off to the dialog, and finishActivityWhenDialogDismissed
 * makes the dialog's dismissal finish the context Activity.
 */
package com.valravan.alicead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;

import com.valravan.asetting.ASettingManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * AliceAD를 부르는 Main 클래스
 */
public class AliceADManager extends Activity{

	/**
	 * Static and shared by all instances; each step below replaces params rather than reusing it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static RequestParams params = new RequestParams();
	private AliceADDialog aliceADDialog;
	private Context mContext;
	
	/**
	 * AliceADDialog의 생성
	 */
	public AliceADManager(Context context){
		mContext = context;
		aliceADDialog = new AliceADDialog(mContext);
	}
	
	/*
	 * AliceAD Show
	 */
	public void showAliceAD(int limitADNum){
		aliceADDialog.loadAliceAD(limitADNum);
	}
	
	/**
	 * AliceAD Start
	 */ 	
	public void initAliceAD(){

		Log.d("AvocadoSDK","alice start");
		
		// 호출메소드/호출방법/서버주소/인자값
		params = new RequestParams();
		params.put("AppKey", ASettingManager.aliceshockid);
		params.put("UserKey",Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID)); 
		params.put("RewardClear","0");
		
		//리워드 호출 URL 주소
		client.post("http://www.adnetwork.example:9696/Client/GetReward.aspx",params,new AsyncHttpResponseHandler(){
			public void onSuccess(String response){

				Log.d("AvocadoSDK","alice response " + response);
				Log.d("AvocadoSDK","ASettingManager.kakaoid " + ASettingManager.kakaoid);
				
				String[] afterSplitResponse = response.split("\\|");
				
				String resultCode = afterSplitResponse[0];
				// A reply with no second field gives "", which the digit check below turns into 0.
				String rewardText = afterSplitResponse.length > 1 ? afterSplitResponse[1] : "";
				
				// Only plain digits are parsed: "120" gives 120, while "-5" or "12a" give 0.
				int rewardPoints = rewardText.matches("\\d+") ? Integer.parseInt(rewardText) : 0;
				Log.d("AvocadoSDK","alice " + resultCode + "/" + rewardText + "/" + rewardPoints);	
				
				int returnCrystal = 0;
				
				// Fewer than 20 points would give 0 crystal, so no reward request is made.
				if(resultCode.equals("1") && rewardPoints >= 20){
					
					Log.d("AvocadoSDK","send reward");
					
					// Integer division drops the remainder: 130 points give 6 crystal.
					returnCrystal = rewardPoints / 20;
					
					params = new RequestParams();
					params.put("cp_id", ASettingManager.cp_id);
					params.put("cp_key", ASettingManager.cp_key);
					params.put("cp_os", ASettingManager.cp_os);
					params.put("kakao_id", ASettingManager.kakaoid);
					params.put("crystal", returnCrystal + "");
					
					// 포인트 결과
					client.post(ASettingManager.aliceshockreward, params, new AsyncHttpResponseHandler() {
						public void onSuccess(String response){
							Log.d("AvocadoSDK","aliceshockreward onSuccess " + response);
							// 보상이 지급된 뒤에 포인트 삭제
							params = new RequestParams();
							params.put("AppKey", ASettingManager.aliceshockid);
							params.put("UserKey",Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID));
							params.put("RewardClear","1");
							// The reply to the clear request is not handled.
							client.post("http://www.adnetwork.example:9696/Client/GetReward.aspx",params,new AsyncHttpResponseHandler());
						}
						public void onFailure(Throwable error) { 
							Log.d("AvocadoSDK","aliceshockreward onFailure " + error);
						}
					});
				
				}
			}

			public void onFailure(Throwable error) {
				Log.d("AvocadoSDK","www.adnetwork.example:9696 onFailure " + error);
			}
		});
	}

	/**
	 * AliceADDialog가 dismiss되면서 Activity가 [강제]종료
	 */
	public void finishActivityWhenDialogDismissed(){
		// The cast in the listener needs an Activity as the constructor's context; otherwise
		// dismissing throws ClassCastException.
		if(aliceADDialog != null){
			aliceADDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity) mContext).finish();
				}
			});
		}
	}
}
