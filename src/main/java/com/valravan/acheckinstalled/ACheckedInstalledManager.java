/*
 * Asks a server for a list of package names and checks each one against the packages installed on
 * the device. For every installed package it posts a second request, and when that reply's
 * STAT_CODE is "1" it shows a banner built from the entry's image URL. Both requests carry the
 * cp_id, cp_key, cp_os and kakao_id values read from ASettingManager. All work happens in
 * asynchronous callbacks, so checkInstalledApp returns before any banner appears.
 */
package com.valravan.acheckinstalled;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valravan.abanner.ABannerManager;
import com.valravan.asetting.ASettingManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App을 체크하는 Activity
 */
public class ACheckedInstalledManager extends Activity {
	/**
	 * Static, so every instance shares this client and the params below, and values put into
	 * params stay there for later requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static RequestParams params = new RequestParams();
	private Context mContext;
	private JSONArray jArray = null;
	
	/**
	 * App 설치여부를 체크하는 클래스
	 */
	public ACheckedInstalledManager(Context context){
		mContext = context;
	}
		
	/**
	 * App 설치여부 파악
	 */
	public void checkInstalledApp() {
		
		Log.d("AvocadoSDK", "checkInstalledApp");
		params.put("cp_id", ASettingManager.cp_id);
		params.put("cp_key", ASettingManager.cp_key);
		params.put("cp_os", ASettingManager.cp_os);
		params.put("kakao_id", ASettingManager.kakaoid);
		
		client.post("http://events.example/mobile/api/get_packagename.php", params, new JsonHttpResponseHandler() {
			// App packagename 파악
			public void onSuccess(JSONObject response) {
				
				try{	
					Log.d("AvocadoSDK", "checkInstalledApp onSuccess");
					String stat_code = response.getString("STAT_CODE");
					
					if(stat_code.equals("1")){
						
						// Kept in a field so the loop can read it; each element is expected to be
						// an object holding P_NAME and P_IMG_URL.
						jArray = response.getJSONArray("P_NAMES");
						
						for(int i = 0; i < jArray.length(); i++){
							// Final so the nested reply handler still has this entry's image URL
							// after the loop has moved on to later entries.
							final String p_img_url = jArray.optJSONObject(i).optString("P_IMG_URL");
							Log.d("AvocadoSDK", "isInstalledApplication "+jArray.optJSONObject(i).optString("P_NAME") + ":"+isInstalledApplication(jArray.optJSONObject(i).optString("P_NAME")));
							
							if(isInstalledApplication(jArray.optJSONObject(i).optString("P_NAME"))){
								params.put("cp_id", ASettingManager.cp_id);
								params.put("cp_key", ASettingManager.cp_key);
								params.put("cp_os", ASettingManager.cp_os);
								params.put("p_name", jArray.optJSONObject(i).optString("P_NAME"));
								params.put("kakao_id", ASettingManager.kakaoid);
								
								// One request per installed package; replies may arrive in any
								// order, and each shows the banner for its own package.
								client.post("http://events.example/mobile/api/check_inst.php", params, new JsonHttpResponseHandler() {
									
									public void onSuccess(JSONObject response) {
										
										try{
											// success 문구 read
											Log.d("AvocadoSDK", "check_inst onSuccess stat_code : "+response.getString("STAT_CODE"));
											String stat_code = response.getString("STAT_CODE");
											if(stat_code.equals("1")){
												// Built from the context given to the constructor,
												// not from this Activity.
												ABannerManager aBannerManager = new ABannerManager(mContext);
												aBannerManager.showABanner(p_img_url, "", "", "");
											}
											
										} catch (JSONException e) {
										}
									}
									public void onFailure(Throwable error) { 
										Log.d("AvocadoSDK", "check_inst onFailure");
									}
								});
							}
						}
					}
				} catch (JSONException e) {
				}
			}
			public void onFailure(Throwable error) {
				Log.d("AvocadoSDK", "checkInstalledApp onFailure");
			}
		});
	}
	
	/**
	 * App 설치 여부
	 */
	private boolean isInstalledApplication(String packagename){
		PackageManager pkManager = mContext.getPackageManager();
		try{
			// getApplicationInfo throws NameNotFoundException when no package of that name is
			// installed, and that exception is turned into false.
			pkManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		}catch(PackageManager.NameNotFoundException e) {
			return false;
		}	
	}
}
