/*
 * Sets up the app's WebView once and forwards page loads to it. init must run before getPageUrl or
 * loadUrl, because it creates the MPlusWebViewClient that getPageUrl reads. init also turns on
 * JavaScript with an "Android" bridge, DOM storage, zoom and multiple windows; blocks file access;
 * adds the device UUID to the user agent; clears the cache; and turns on cookies.
 */
package com.lorsatix.mplus.knuh.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusDeviceUtil;

/**
 * WebView를 wrapping
 */
public class MPlusWebViewWrapper {

	private final Activity activity;
	private final ProgressBar webViewPB;
	private final WebView webView;
	private MPlusWebViewClient webViewClient;
	
	public MPlusWebViewWrapper(Activity activity, ProgressBar webViewPB, WebView webView){
		this.activity = activity;
		this.webViewPB = webViewPB;
		this.webView = webView;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		// WebView Properties Setting
		WebSettings webViewSettings = webView.getSettings();

		// Supports JavaScript
		webViewSettings.setJavaScriptEnabled(true);
		// Page scripts reach the app through the "Android" object, using toNative for JSON
		// messages and showToast for short messages.
		webView.addJavascriptInterface(new MPlusWebProcessor(activity, webView), "Android");
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setAllowFileAccess(false);
		// The user agent keeps its default value and adds two spaces, then "uuid:" and the device
		// UUID.
		webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + "  uuid:" + MPlusDeviceUtil.getDeviceUUID(activity.getApplicationContext()));

		webViewSettings.setSupportZoom(true);
		webViewSettings.setBuiltInZoomControls(true);
		// New windows are handled by MPlusWebChromeClient.onCreateWindow, which returns a separate
		// WebView.
		webViewSettings.setSupportMultipleWindows(true);
		
		// webview client 등록
		webViewClient = new MPlusWebViewClient(activity);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new MPlusWebChromeClient(activity.getApplicationContext(), webViewPB));
		// clearCache(true) also deletes cached files on disk, so each init starts with an empty
		// cache.
		webView.clearCache(true);

		if (MPlusFrameworkConstants.DEBUG_MODE &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		// WebView 쿠키 설정
		CookieSyncManager.createInstance(activity.getApplicationContext());
		CookieManager.getInstance().setAcceptCookie(true);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(activity.getApplicationContext());
			CookieSyncManager.getInstance().startSync();
		}
		
		CookieManager.getInstance().setAcceptCookie(true);
	}
	
	public String getPageUrl(){
		// Returns null until the first page has started loading.
		return webViewClient.getPageUrl();
	}
	
	public void loadUrl(String url){
		webView.loadUrl(url);
		// On older devices, cookies are synced right after a load is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		}
	}
}
