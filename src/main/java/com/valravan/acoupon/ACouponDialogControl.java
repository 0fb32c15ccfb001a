/*
 * Layout view that inflates a layout for the current orientation, keeps its WebView and close
 * button, and loads pages into the WebView. The constructor must run initWebView before
 * setWebSettings and setBehaviors, because both use the webView field that initWebView fills. A
 * tap on the close button goes to whatever ACouponDialogClickListener was set last, and is ignored
 * while none is set.
 */
package com.valravan.acoupon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valravan.avocadoSDK.R;

import java.util.Map;

public class ACouponDialogControl extends LinearLayout{
	
	private Context mContext;
	private WebView webView;
	private Button closeButton;
	private ACouponDialogClickListener clickListener;
	private View mainView = null;
	
	public ACouponDialogControl(Context context) {
		super(context);
		mContext = context;
		
		// Order matters here: the later steps use webView, which stays null until initWebView has
		// run.
		initWebView();
		setWebSettings();
		setBehaviors();
	}

	// Url Loading 함수
	void loadUrl(String url, Map<String, String> headers) {
		webView.loadUrl(url, headers);
	}

	// 버튼에 대한 리스너
	void setOnClickListener(ACouponDialogClickListener listener) {
		clickListener = listener;
	}
	
	// 웹뷰 초기화
	private void initWebView(){
		
		// 가로/세로 화면에 대한 설정
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// Orientation is read only once, at construction, so rotating afterwards keeps the
			// layout chosen here.
			mainView = inflate(mContext, R.layout.acoupon, this);
		} else{
			mainView = inflate(mContext, R.layout.acoupon_landscape, this);
		}
		
		webView = (WebView)mainView.findViewById(R.id.ACouponWebview);
		closeButton = (Button)mainView.findViewById(R.id.btnCloseACoupon);
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after construction.
				if(clickListener != null){
					clickListener.onClick(v);
				}
			}
		});
	}
	
	// 웹뷰 세팅
	private void setWebSettings(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);							//자바스크립트 사용 가능 
		webSettings.setUseWideViewPort(true);							// 메타 태그 허용
		webSettings.setDefaultTextEncodingName("UTF-8");				// 인코딩 설정
		webSettings.setLightTouchEnabled(true);							// 링크, 버튼 등이 실행
		webSettings.setRenderPriority(RenderPriority.HIGH);				// 렌더링 시 최우선으로 랜더링
		// With LOAD_NO_CACHE, every load fetches the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);			// 캐쉬 사용 안 함
		webSettings.setDefaultZoom(ZoomDensity.FAR);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setUseWideViewPort(true);
		
		// Build Version FROYO(2.2) 이상이면 플러그인 허용
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webSettings.setPluginState(PluginState.ON);
		}
	}
	
	// 웹뷰의 Settings에 대한 default 값 설정
	private void setBehaviors(){
		// A plain WebViewClient makes links open inside this WebView instead of handing them to
		// another app.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.setVerticalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.WHITE);
		// Starts blank, so only the white background shows until loadUrl is called.
		webView.loadUrl("about:blank");
	}
}
