/*
 * Adapter where each item is an ad entry whose fields are separated by "&". Each row shows field 0
 * as the title, field 3 as the info text and field 2 as the icon file name, and the install button
 * shows field 4 divided by 20. Tapping the button posts field 1 with the app key and ANDROID_ID to
 * a click endpoint. When the pipe-separated reply has code "1" and a non-empty second field, that
 * field is opened as a URI with ACTION_VIEW.
 */
package com.valravan.alicead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valravan.asetting.ASettingManager;
import com.valravan.avocadoSDK.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class AliceADListAdapter extends ArrayAdapter<String>{

	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams params = new RequestParams();
	Context mContext;
	Activity activity;
	int numReward;
	
	public AliceADListAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
		mContext = context;
		// Throws ClassCastException unless the given context is an Activity.
		activity = (Activity) context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder h;
		
		// Rows are recycled: child views are looked up once, and the Holder saved as the tag gives
		// later calls the same views without findViewById.
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.alicead_item, null);
			h = new Holder();
			h.ivAliceADGameIcon = (SmartImageView) convertView.findViewById(R.id.ivAliceADGameIcon);
			h.tvAliceADGameTitle = (TextView) convertView.findViewById(R.id.tvAliceADGameTitle);
			h.tvAliceADGameInfo = (TextView) convertView.findViewById(R.id.tvAliceADGameInfo);
			h.btnAliceADInstall = (Button) convertView.findViewById(R.id.btnAliceADInstall);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		
		// 게임 리스트 그리기(&로 구분짓는)
		final String[] game = getItem(position).split("&");
		h.tvAliceADGameTitle.setText(game[0]);
		h.tvAliceADGameInfo.setText(game[3]);
		h.ivAliceADGameIcon.setImageUrl("http://adnetwork.example/Icon/" + game[2]);
		
		// Integer division: "150" gives 7 and "19" gives 0. The field is shared by all rows, so it
		// holds the value of the last row drawn.
		numReward = Integer.parseInt(game[4])/20;
		h.btnAliceADInstall.setText("    " + numReward);
		
		// cp_id must be non-null here; any value other than the first id gets the second
		// background.
		if(ASettingManager.cp_id.equals("YOUR_CP_ID_1")) {
			h.btnAliceADInstall.setBackgroundResource(R.drawable.alicead_listview_button);
		} else if(ASettingManager.cp_id.equals("YOUR_CP_ID_2")){
			h.btnAliceADInstall.setBackgroundResource(R.drawable.alicead_listview_button2);
		}else {
			h.btnAliceADInstall.setBackgroundResource(R.drawable.alicead_listview_button2);
		}
		
		// Listview item에 대한 리스너
		h.btnAliceADInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installGame(game[1]);
			}
		});

		return convertView;
	}
	
	// Listview item 클릭 시 게임 설치 페이지 요청
	private void installGame(String gameid) {
		params.put("AppKey", ASettingManager.aliceshockid);
		params.put("UserKey",Settings.Secure.getString(this.getContext().getContentResolver(),Settings.Secure.ANDROID_ID));
		params.put("DestAppKey",gameid);
	
		client.post("http://www.adnetwork.example:9696/Client/Click.aspx",params,new AsyncHttpResponseHandler() {
			public void onSuccess(String response){
				String[] afterSplitResponse = response.split("\\|");
				String resultCode = afterSplitResponse[0];//결과값0 
				
				// The length check comes first so a reply holding only a code does not index past
				// the end; "1|" and "0|" followed by a URI both open nothing, but "1|" followed by
				// a URI opens it.
				if (afterSplitResponse.length > 1 && afterSplitResponse[1].length() > 0 && resultCode.equals("1")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(afterSplitResponse[1]));
					mContext.startActivity(intent);
				}
			}
		});	
	}
	
	private class Holder{
		public SmartImageView ivAliceADGameIcon;
		public Button btnAliceADInstall;
		public TextView tvAliceADGameTitle;
		public TextView tvAliceADGameInfo;
	}
}
