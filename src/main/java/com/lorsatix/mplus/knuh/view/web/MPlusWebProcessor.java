package com.lorsatix.mplus.knuh.view.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.processor.MessageProcessor;

/**
 * WebView가 Javascript와 연동할 메소드가 정의된 인터페이스
 */
public class MPlusWebProcessor {

	private final WebView webView;
	private final Activity activity;

	/**
	 * 생성자
	 * 
	 * @param activity
	 * @param webView
	 */
	public MPlusWebProcessor(final Activity activity, final WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
	
	/**
	 * WebView에서 호출되는 메소드
	 * 
	 * @param str			: JSON 형식의 문자열
	 */
	@JavascriptInterface
	public void toNative(final String str) {
		MPlusLogUtil.DEBUG(getClass(), str);
		// 메시지 처리는 UI Thread에서 실행
		activity.runOnUiThread(new MessageProcessor(activity, webView, str)); 
	}
	
	@JavascriptInterface
	public void showToast(String msg){
		Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
