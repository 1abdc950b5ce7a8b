/*
 * Controls how the app's WebView navigates and reports page state. shouldOverrideUrlLoading sends
 * http(s) links for hosts other than the service host to the system browser, tel: and mailto:
 * links to their apps, and lets every other link load in place. onPageStarted records pageUrl,
 * which the wrapper reads back through getPageUrl, and shows the progress bar; onPageFinished
 * hides it again. When a load fails or an SSL error occurs, the WebView content is replaced with a
 * generated HTML error page.
 */
package com.lorsatix.mplus.knuh.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusResourceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusServiceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusWebErrorUtil;
import com.lorsatix.mplus.knuh.util.AddrUtil;
import com.lorsatix.mplus.knuh.util.IntentUtil;

/**
 * WebView자체의 상태 이벤트를 받아서 처리하는 Class
 */
public class MPlusWebViewClient extends WebViewClient {
	/** Web Page Activity **/
	private final Activity activity;
	/** Helper 페이지 URL **/
	private final String helperUrl;
	/** 현재 페이지의 URL **/
	private String pageUrl;

	/**
	 * 생성자
	 * 
	 * @param activity			현재 Activity
	 */
	public MPlusWebViewClient(final Activity activity) {
		this.activity = activity;
		this.pageUrl = null;
		// The helper page prefix is read once, when the client is built.
		this.helperUrl = AddrUtil.getHelperPage();
	}

	public String getPageUrl() {
		return pageUrl;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
		// Returning true stops the WebView from loading the URL itself; false lets it load.
		boolean isStarted = true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		}
		if (url.startsWith("https://") || url.startsWith("http://")) {
			// 서비스 서버 밖의 페이지는 Bridge가 없는 시스템 브라우저로 연다
			isStarted = !Uri.parse(MPlusConstants.SERVICE_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
			if (isStarted) {
				startActivity(IntentUtil.getSystemBrowsingIntent(url));
			}
		}else if (url.startsWith("tel:")) {
			// tel: and mailto: links always return true, even when no app can take them, because
			// startActivity catches that failure.
			Intent phoneIntent = IntentUtil.getPhoneCallIntent(url);
			startActivity(phoneIntent);
		} else if(url.startsWith("mailto:")){
			Intent mailIntent = IntentUtil.getMailSendIntent(url);
			startActivity(mailIntent);
		}else {
			// Any other scheme, such as about: or javascript:, is left for the WebView to handle.
			isStarted = false;
		}

		return isStarted;
	}

	/** 처리할 앱이 없는 링크는 무시한다 */
	private void startActivity(Intent intent) {
		try {
			// ActivityNotFoundException is logged and the link is dropped, so the WebView stays on
			// the current page.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MPlusLogUtil.ERROR(getClass(), e.toString());
		}
	}

	@Override
	public void onPageStarted(final WebView webview, final String url, final Bitmap bitmap) {
		MPlusLogUtil.DEBUG(getClass(), "onPageStarted. url : " + url);
		super.onPageStarted(webview, url, bitmap);
		// pageUrl is updated when loading starts, not when it finishes, so saving state during a
		// load records the address being loaded.
		pageUrl = url;
		((ProgressBar) activity.findViewById(R.id.webViewPB)).setVisibility(View.VISIBLE);
		
		
		// This is a prefix match, so any URL that begins with the helper address, including ones
		// with query strings, clears all notifications.
		if (url.startsWith(helperUrl)) {
			// PushMsg Pop 삭제
			MPlusServiceUtil.cancelAllNotification(activity.getApplicationContext());
		}

	}

	@Override
	public void onPageFinished(final WebView webview, final String url) {
		MPlusLogUtil.DEBUG(getClass(), "onPageFinished. url : " + url);
		super.onPageFinished(webview, url);
		((ProgressBar) activity.findViewById(R.id.webViewPB)).setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		}

	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		String errStr = MPlusWebErrorUtil.getErrorString(view.getContext(), errorCode);
		String linkStr = view.getContext().getString(R.string.move_start_page);

		// The error page shows the message for errorCode and a link back to the start page.
		MPlusWebErrorUtil.loadStringData(view, "<html><title></title><body>" + MPlusWebErrorUtil.getMessageBox(errStr) + MPlusWebErrorUtil.getReturnURL(AddrUtil.getStartPage(), linkStr) + "</body></html>");
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		StringBuilder errorMsg = new StringBuilder();
		// Integer.MAX_VALUE is the code shown on the page when no SslError is supplied.
		int errorCode = Integer.MAX_VALUE;
		
		if (error != null) {
			errorCode = error.getPrimaryError();
			errorMsg.append("code : ").append(errorCode).append("\n");
			errorMsg.append("url : ").append(error.getUrl()).append("\n");
			errorMsg.append("certifiacate : ").append(error.getCertificate());
		}
		
		MPlusLogUtil.ERROR(getClass(), "onReceivedSslError : " + errorMsg);
		StringBuilder content = new StringBuilder();
		String message = MPlusResourceUtil.getStringByName(activity, "mf_error_webviewclient_ssl");
		content.append("<html><title></title><body>");
		content.append(MPlusWebErrorUtil.getMessageBox(message));
		content.append(" (code : ").append(errorCode).append(")");
		content.append("</p></body></html>");
		MPlusWebErrorUtil.loadStringData(view, content.toString());
	}
}
