package com.lorsatix.mplus.knuh.view.web;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView의 상태 이벤트를 받아서 처리하는 Class
 */
public class MPlusWebChromeClient extends WebChromeClient {
	
	private final ProgressBar pb;
	
	private final Context context;
	
	/**
	 * WebChromeClient 생성자
	 * 
	 * @param context
	 * @param pb			로딩화면 ProgressBar
	 */
	public MPlusWebChromeClient(Context context, ProgressBar pb){
		this.pb = pb;
		this.context = context;
	}
	
	/**
	 * page의 loading 상태를 update(진행률 변경)한다.
	 * 
	 * @param view			WebView
	 * @param newProgress	변경된진행률(0~100%)
	 */
	@Override
    public void onProgressChanged(WebView view, int newProgress) {
		this.pb.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
	
	@Override
    public boolean onCreateWindow(WebView view,
            boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView newWebView = new WebView(context);
		
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);
		resultMsg.sendToTarget();
        return true;
    }
	
}
