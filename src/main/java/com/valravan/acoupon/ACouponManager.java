/*
 * Owns one ACouponDialog built from the given context and shows it with the coupon page loaded and
 * a close button that dismisses it. finishActivityWhenDialogDismissed can also make any dismissal
 * finish that context, which must then be an Activity.
 */
package com.valravan.acoupon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

/**
 * ACoupon를 부르는 Main 클래스
 */
public class ACouponManager{

	private ACouponDialog aCouponDialog;
	private Context mContext;

	/**
	 * ACouponDialog의 생성
	 */
	public ACouponManager (Context context){
		mContext = context;
		aCouponDialog = new ACouponDialog(mContext);	
	}

	/**
	 *	ACoupon Show
	 */
	public void showACoupon (int _bannerCount){
		
		// 쿠폰 페이지 url을 Get방식으로 불러오는 변수
		HttpGet request = new HttpGet("http://events.example/mobile/html/fm_coupon.php");
		// A newly built HttpGet has no headers, so this loop leaves the map empty, and the WebView
		// gets no extra headers.
		Map<String, String> headers = new HashMap<String, String>();
		for (Header header : request.getAllHeaders()) {
			headers.put(header.getName(), header.getValue());
		}
		
		// 리스너 설정
		aCouponDialog.setOnClickListener(new ACouponDialogClickListener() {
			@Override
			public void onClick(View v) {
				aCouponDialog.dismiss();
			}
		});

		// ACouponDialog 보여주기
		aCouponDialog.show();
		// The dialog appends kakao_id to this URL before it loads.
		aCouponDialog.loadUrl("http://events.example/mobile/html/fm_coupon.php", headers);
	}

	/**
	 * ACouponDialog가 dismiss되면서 Activity가 [강제]종료
	 */
	public void finishActivityWhenDialogDismissed(){
		// The cast works only if the constructor's context is an Activity; otherwise dismissing
		// throws ClassCastException.
		if(aCouponDialog != null){
			aCouponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity) mContext).finish();
				}
			});
		}
	}
}
