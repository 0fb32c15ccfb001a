/*
 * Full-screen, untitled dialog with a transparent background whose whole content is one
 * ACouponDialogControl. setOnClickListener and loadUrl only forward to that control, and loadUrl
 * adds the user's kakao_id as a query parameter.
 */
package com.valravan.acoupon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valravan.asetting.ASettingManager;

import java.util.Map;

/**
 * ACoupon Dialog를 부르는 Dialog 클래스
 */
public class ACouponDialog extends Dialog{

	private ACouponDialogControl aCouponDialogControl = null;
   	
	public ACouponDialog(Context context) {
		super(context);
		// The control is built in the constructor rather than onCreate, so listener and URL calls
		// can reach it before the dialog is first shown.
		aCouponDialogControl = new ACouponDialogControl(context);
    }

	/**
	 * ACouponDialogControl의 생성 및 설정
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 타이틀을 삭제
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		setContentView(aCouponDialogControl);
		
		// 다이얼로그 사이즈, 옵션 설정 
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); // 전체화면
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // status bar 삭제
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	}
	
	/**
	 * 리스너 설정
	 */
	void setOnClickListener(ACouponDialogClickListener listener) {
		aCouponDialogControl.setOnClickListener(listener);
	}

	/**
	 * Url Loading 함수
	 */
	void loadUrl(String url, Map<String, String> headers) {
		// Assumes url has no query string yet: "a.php" becomes "a.php?kakao_id=" followed by the
		// id.
		aCouponDialogControl.loadUrl(url+"?kakao_id="+ASettingManager.kakaoid, headers);
	}
	
}
