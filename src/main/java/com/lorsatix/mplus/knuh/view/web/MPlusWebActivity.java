/*
 * Shows the app's web content in one WebView screen. onCreate picks the address to open (the saved
 * page address when the screen is rebuilt, otherwise the launching intent), and loadingUrl builds
 * the shared webViewWrapper on first use and loads that address. Key presses, activity results and
 * state saving then go through the same wrapper, either by running a JavaScript call or by reading
 * the current page URL. The push receiver listens for local "MCARE_ACTION_PUSH" broadcasts only
 * between onResume and onPause. finish clears every sign held by the SignWrapper singleton before
 * the screen closes.
 */
package com.lorsatix.mplus.knuh.view.web;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;
import com.lorsatix.mplus.knuh.receiver.PushMessageAlertReceiver;
import com.lorsatix.mplus.knuh.util.AddrUtil;
import com.lorsatix.mplus.knuh.util.IntentUtil;

import java.util.Iterator;

/**
 * WebView를 표시하는 Activity
 */
public class MPlusWebActivity extends Activity {
	private MPlusWebViewWrapper webViewWrapper;
	private PushMessageAlertReceiver pushReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

		// The layout must be set before loadingUrl runs, because the wrapper finds its WebView and
		// ProgressBar with findViewById.
		setContentView(R.layout.activity_mcare_web);

		MPlusLogUtil.DEBUG(getClass(), "WebView 시작 : " + IntentUtil.getIntentString(getIntent()));

		// PushMessage수신을 위한 Receiver 생성
		pushReceiver = new PushMessageAlertReceiver();

		// URL Loading: 다시 만들어진 화면은 저장해 둔 웹페이지 주소를 연다
		String savedUrl = savedInstanceState == null ? null : savedInstanceState.getString(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString());
		// An empty or missing saved address falls back to the launch intent; otherwise the saved
		// address is wrapped in a browsing intent so loadingUrl can read it like any other intent.
		loadingUrl(MPlusStringUtil.isEmpty(savedUrl) ? getIntent() : IntentUtil.getBrowsingIntent(this, savedUrl));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MPlusLogUtil.DEBUG(getClass(), "onResume");
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(MPlusWebActivity.this);
		// CookieSyncManager is only needed below Lollipop; from API 21 CookieManager saves cookies
		// by itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		}

		if (bm != null) {
			// Registering here and unregistering in onPause keeps the receiver active only while
			// the screen is in front, so the two calls must stay paired.
			IntentFilter intentFilter = new IntentFilter("MCARE_ACTION_PUSH");
			bm.registerReceiver(pushReceiver, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		MPlusLogUtil.DEBUG(getClass(), "onPause");
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(MPlusWebActivity.this);
		if (bm != null) {
			bm.unregisterReceiver(pushReceiver);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// outState bundle에 웹페이지 주소 저장
		MPlusLogUtil.DEBUG(getClass(), "onSaveInstanceState : " + outState);
		// Saves the URL last reported by onPageStarted, which onCreate reads back under the same
		// key; it is null if no page has started yet.
		outState.putString(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString(), webViewWrapper.getPageUrl());

		if (outState != null) {
			// Writes every entry in the bundle to the debug log.
			Iterator<String> iter = outState.keySet().iterator();
			StringBuilder sb = new StringBuilder();
			while (iter.hasNext()) {
				String key = iter.next();
				sb.append(key).append(" : ").append(outState.get(key)).append("\n");
			}
			MPlusLogUtil.DEBUG(getClass(), sb.toString());
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MPlusLogUtil.DEBUG(getClass(), "onDestroy");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().stopSync();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean isProcessed;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 뒤로 가기 처리를 위해 Web으로 전달
			webViewWrapper.loadUrl("javascript:triggerBackBtn();");
			isProcessed = true;
			break;
		case KeyEvent.KEYCODE_HOME:
			// Home Key는 별도 처리하지 않음
			isProcessed = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			// 왼쪽 메뉴 표시를 위해 Web으로 전달
			webViewWrapper.loadUrl("javascript:triggerSidebarBtn()");
			isProcessed = true;
			break;

		default:
			// Keys other than back, home and menu get the default Activity handling.
			isProcessed = super.onKeyDown(keyCode, event);
		}

		return isProcessed;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// search turns the raw request code into the enum; a code with no match gives null, and
		// that result is ignored.
		MPlusFrameworkConstants.ACTIVITY_REQUEST_CODE code = MPlusFrameworkConstants.ACTIVITY_REQUEST_CODE.search(requestCode);
		StringBuilder sb = new StringBuilder();
		sb.append("onActivityResult : ");
		sb.append("requestCode=").append(requestCode).append(", ");
		sb.append("code=").append(code).append(", ");
		sb.append("resultCode=").append(resultCode).append(", ");
		sb.append("intent=").append(IntentUtil.getIntentString(intent));
		MPlusLogUtil.DEBUG(getClass(), sb.toString());

		if (code == null) {
			MPlusLogUtil.ERROR(getClass(), "code가 없어서 무시");
			return ;
		}

		switch (code) {
		// Google Service 업데이트 다이얼로그 닫힌 이후
		case GOOGLE_API_AVAILABILITY_USER_RESOLVABLE_ERROR_DIALOG:
			MPlusLogUtil.DEBUG(getClass(), "GOOGLE_API_AVAILABILITY_USER_RESOLVABLE_ERROR_DIALOG");
			break;
		// 추가 팝업이 닫힌 이후
		case AFTER_EXTRA_POPUP:
			MPlusLogUtil.DEBUG(getClass(), "AFTER_EXRA_POPUP");
			// The result intent names a JavaScript callback; a null intent or a missing extra
			// means nothing is sent to the page.
			String callback = intent != null ? intent.getStringExtra(MPlusFrameworkConstants.MSG_VALUE_KEY.CALLBACK_FN.toString()) : null;
			if (callback != null) {
				webViewWrapper.loadUrl(MPlusStringUtil.getCallbackFnString(callback));
			}
			break;
		default:
			break;
		}

	}


	/**
	 * WebViewWrapper에 Url을 loading 시킨다.
	 *
	 * @param intent
	 */
	private void loadingUrl(final Intent intent) {
		// Starts from the start page, which is replaced only when the action extra is
		// "MCARE_ACTION_BROWSING" and the browsing URL is not empty; for example, that action with
		// an empty URL still opens the start page.
		String url = AddrUtil.getStartPage();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String action = extras.getString("MCARE_ACTION_KEY");
				if ("MCARE_ACTION_BROWSING".equals(action)) {

					// browsingUrl 존재하면, intent에서 url 추출 --> next Intent 인경우
					String browsingUrl = extras.getString(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString());
					if (!MPlusStringUtil.isEmpty(browsingUrl)) {
						url = browsingUrl;
					}
				}
			}
		}
		// The wrapper is created once per Activity instance, and later calls reuse the configured
		// WebView.
		if (webViewWrapper == null) {
			webViewWrapper = new MPlusWebViewWrapper(MPlusWebActivity.this, (ProgressBar) findViewById(R.id.webViewPB), (WebView) findViewById(R.id.webView));
			webViewWrapper.init();
		}
		webViewWrapper.loadUrl(url);
	}

	/**
	 * Activity가 finish되는 경우, 싱글톤으로 생성된 SignWrapper의 모든 Sign을 삭제 한다.
	 */
	@Override
	public void finish() {
		SignWrapper.getInstance().deleteAll();
		super.finish();
	}
}
