/*
 * Shows a title-less popup WebView for extra browsing, started with an action key in the intent
 * extras. onCreate only acts on the extra-popup browsing action, which sets up the WebView through
 * initComponent and then loads the given url or finishes if none was given. The back key is handed
 * to the page's triggerBackBtn script, and the home and menu keys are consumed. initComponent
 * chooses a plain or a payment view client, depending on whether a payment request url is given.
 * Its chrome client shows page alerts as native dialogs and posts to that url when the page closes
 * its window. The close button returns RESULT_OK with the callback function name.
 */
package com.lorsatix.mplus.knuh.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusDeviceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;
import com.lorsatix.mplus.knuh.framework.view.dialog.MPlusDialog;
import com.lorsatix.mplus.knuh.util.IntentUtil;
import com.lorsatix.mplus.knuh.view.web.MPlusWebChromeClient;

import java.net.URISyntaxException;

public class MPlusWebExtraPopupActivity extends Activity {

	private WebView	webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_mcare_web_extra_popup);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras are read without a null check, so the launching intent must carry them; any other
		// action leaves the layout shown but the WebView never set up.
		String		action = bundle.getString("MCARE_ACTION_KEY");

		if("MCARE_ACTION_EXTRA_POPUP_BROWSING".equals(action)){
			processBrowsing(bundle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed, even when the WebView is unset, so leaving the page is decided
		// by the page's own triggerBackBtn script.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			if(webView != null){
				webView.loadUrl("javascript:triggerBackBtn();");
			}

			return true;

		case KeyEvent.KEYCODE_HOME :
		case KeyEvent.KEYCODE_MENU :
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void processBrowsing(Bundle bundle) {
		String url = bundle.getString(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString());
		if(webView == null) {
			// Both arguments are null here, which selects the plain view client and gives the
			// close button a null callback name.
			initComponent(null, null);
		}

		// An empty url logs the whole intent and closes the popup, even though the WebView was
		// already set up.
		if(MPlusStringUtil.isEmpty(url)){
			MPlusLogUtil.ERROR(MPlusWebExtraPopupActivity.class, "불완전한 메시지 : " + IntentUtil.getIntentString(getIntent()));
			finish();
		} else {
			webView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initComponent(final String paymentReqUrl, final String callBackFnName) {
		webView = (WebView) findViewById(R.id.webExtraPopupView);

		// A non-null payment request url switches to the client that hands intent: urls to other
		// apps or the store.
		if(paymentReqUrl == null) {
			webView.setWebViewClient(new MCareWebExtraPopupViewClient());
		} else {
			webView.setWebViewClient(new MCarePaymentPopupViewClient());
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSaveFormData(true);

		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// With multiple windows off, links that ask for a new window open in this same WebView.
		settings.setSupportMultipleWindows(false);

		// Tags the user agent with two spaces and "uuid:<device id>", matching the auth popup.
		settings.setUserAgentString(settings.getUserAgentString() + "  uuid:"
				+ MPlusDeviceUtil.getDeviceUUID(getApplicationContext()));

		ProgressBar pb = (ProgressBar) findViewById(R.id.webExtraPopupPB);
		webView.setWebChromeClient(new MPlusWebChromeClient(getApplicationContext(), pb) {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				AlertDialog dlg = MPlusDialog.getOKDialog(view.getContext(), "", message, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				dlg.setCancelable(false);
				dlg.show();
				return true;
			}

			@Override
			public void onCloseWindow(WebView webView) {
				super.onCloseWindow(webView);
				MPlusLogUtil.DEBUG(MPlusWebExtraPopupActivity.class, "onCloseWindow 이벤트 발생");

				// When the page calls window.close in payment mode, the payment request url is
				// posted with an empty body into the same view.
				if(paymentReqUrl != null) {
					webView.postUrl(paymentReqUrl, null);
				}
			}

		});
		ImageButton closeBtn = (ImageButton) findViewById(R.id.webExtraPopUpCloseBtn);
		// The callback name is captured now and sent back to the caller when the popup is closed.
		closeBtn.setOnClickListener(new PopupCloseButtonClickListener(callBackFnName));
	}


	/**
	 * Routes every link back into this popup's WebView, syncing cookies first on platforms before
	 * Lollipop.
	 */
	class MCareWebExtraPopupViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				CookieSyncManager.getInstance().sync();
			}
			view.loadUrl(url);
			MPlusLogUtil.DEBUG(this.getClass(), "shouldOverrideUrlLoading, url : " + url);
			return false;
		}
	}

	class MCarePaymentPopupViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if(url != null && url.startsWith("intent")){
				Intent intent;
				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					MPlusLogUtil.ERROR(MCarePaymentPopupViewClient.class, "url : " + url);
					// An intent url that cannot be parsed is logged, and returning false lets the
					// WebView try to load it itself.
					return false;
				}
				if (getPackageManager().resolveActivity(intent, 0) != null) {
					// 처리가능한 activity O, 처리가능한 browser
					startActivity(IntentUtil.getOpenUri(Uri.parse(intent.getDataString())));
					return true;
				} else {
					// 처리가능한 activity X, 처리가능한 market으로 이동
					String packageName = intent.getPackage();
					if (packageName != null) {
						startActivity(IntentUtil.getOpenMarketIntent("market://search?q=pname:" + packageName));
						return true;
					}
				}
			}
			// Any other url, or an intent url that resolves to nothing and has no package, is
			// loaded by the WebView.
			return false;
		}
	}


	class PopupCloseButtonClickListener implements View.OnClickListener{
		private final String callBackFnName;

		public PopupCloseButtonClickListener(String callBackFnName) {
			this.callBackFnName = callBackFnName;
		}

		@Override
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			// The extra is always added, with a null value when no callback name was given, so the
			// caller can read it under the CALLBACK_FN key.
			resultIntent.putExtra(MPlusFrameworkConstants.MSG_VALUE_KEY.CALLBACK_FN.toString(), callBackFnName);
			// The result is set before finish so the launching activity receives RESULT_OK
			// together with the extra.
			setResult(RESULT_OK, resultIntent);
			finish();
		}

	}
}
