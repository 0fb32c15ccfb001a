/*
 * Dialog that lists ad entries fetched from a server. loadAliceAD posts the app key and the
 * device's ANDROID_ID, then splits the pipe-separated reply. On result code "1" it shows the
 * dialog and fills a ListView with the remaining fields through AliceADListAdapter. Any other code
 * cancels the dialog and shows an alert saying there is no game that can be rewarded. The layout
 * follows the orientation at creation, and the close button dismisses the dialog.
 */
package com.valravan.alicead;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valravan.asetting.ASettingManager;
import com.valravan.avocadoSDK.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class AliceADDialog extends Dialog {

	/**
	 * Static, so all instances share this client and parameter set.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static RequestParams params = new RequestParams();
	private Context mContext;
	
	private ListView listview;
	private Button btnCloseAliceAD;
	
	private AliceADListAdapter aliceADlistAdapter;
	private ArrayList<String> game;
	
	public AliceADDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * AliceADDialogControl의 생성 및 설정
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 타이틀을 삭제 그리고 화면 방향에 맞는 레이아웃 설정
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			setContentView(R.layout.alicead);
		}
		else {
			setContentView(R.layout.alicead_landscape);
		}
		
		// 다이얼로그 사이즈, 옵션 설정 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); // 전체화면
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // status bar 삭제
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The button can only be found after setContentView above.
		btnCloseAliceAD = (Button)findViewById(R.id.btnCloseAliceAD);
		btnCloseAliceAD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/*
	 * AliceAD Load
	 */
	public void loadAliceAD(int limitADNum){
		// 호출메소드/호출방법/서버주소/인자값
		params.put("AppKey", ASettingManager.aliceshockid);
		params.put("UserKey",Settings.Secure.getString(this.getContext().getContentResolver(),Settings.Secure.ANDROID_ID)); 
		
		///리스트 호출 URL 주소
		client.post("http://www.adnetwork.example:9696/Client/GetList.aspx",params,new AsyncHttpResponseHandler(){
			//리스트 호출 후 리스너 
			public void onSuccess(String response){
				// split takes a regex, so the pipe is escaped; "1|a&b|c&d" gives the code "1" and
				// the two entries "a&b" and "c&d".
				String[] afterSplitResponse = response.split("\\|");
				
				String resultCode = afterSplitResponse[0];

				// alicead 저장소 및 초기화
				game = new ArrayList<String>();
				game.clear();
				
				// response 성공
				if(resultCode.equals("1")){
					// show() must come first, because onCreate sets the content view on the first
					// show, and findViewById below needs that view.
					show();	
					// Starts at 1 to skip the result code.
					for(int i=1;i<afterSplitResponse.length;i++){
						game.add(afterSplitResponse[i]);
					}
					aliceADlistAdapter = new AliceADListAdapter(mContext, game);
					// alicead 리스트뷰 제어 및 설정
					listview = (ListView)findViewById(R.id.aliceADlistView);
					listview.setVisibility(View.VISIBLE);
					listview.setAdapter(aliceADlistAdapter);
					listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}else{
					// The dialog may never have been shown at this point, because show() is only
					// reached on code "1".
					AliceADDialog.this.cancel(); // alicead Dialog 제거
					
					// The alert is built from the constructor's context, not from this dialog, so
					// it stays visible after the cancel.
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
					}
					});
					alert.setMessage("현재 보상 받으실 수 있는 게임이 없습니다.");
					alert.show();			
				}
		}
		});
	}
}
