/*
 * Shows a title-less popup holding a WebView that loads a url passed in the intent, with a close
 * button that finishes the activity. onCreate sets up the WebView first: JavaScript, automatic and
 * multiple windows, saved form data, a cache-first policy, a user agent tagged with the device
 * UUID, a JavaScript bridge named "Android", and a chrome client that drives the progress bar.
 * Only when the intent's action key is the auth browsing action does it read the url and load it.
 * The nested view client logs page events and keeps every navigation inside the same WebView,
 * syncing cookies on platforms before Lollipop.
 */
package com.lorsatix.mplus.knuh.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusDeviceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.util.IntentUtil;
import com.lorsatix.mplus.knuh.view.web.MPlusWebChromeClient;
import com.lorsatix.mplus.knuh.view.web.MPlusWebProcessor;

import java.util.Iterator;

@SuppressLint("SetJavaScriptEnabled")
public class MPlusWebAuthPopupActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mcare_web_auth_popup);

        MPlusLogUtil.DEBUG(this.getClass(), "onCreate");

        // Setup is done once per instance, keyed on the field being unset.
        if (webView == null) {
            this.webView = (WebView) findViewById(R.id.webPopupView);
            webView.setWebViewClient(new MCareWebPopupViewClient());


            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            settings.setSaveFormData(true);

            // Cache-first: stored pages are used even when expired, and the network is used only
            // when nothing is cached.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Appends two spaces and a "uuid:" tag to the stock agent, e.g. "...Mobile
            // Safari/537.36  uuid:<device id>", so the server can tell which device sent the
            // request.
            settings.setUserAgentString(settings.getUserAgentString() + "  uuid:"
                    + MPlusDeviceUtil.getDeviceUUID(getApplicationContext()));

            // Exposes MPlusWebProcessor to page scripts under the global name "Android", sharing
            // this activity and its WebView.
            webView.addJavascriptInterface(new MPlusWebProcessor(this, webView), "Android");

            ProgressBar pb = (ProgressBar) findViewById(R.id.webPopupPB);
            // Progress is shown in the layout's bar by the shared chrome client.
            webView.setWebChromeClient(new MPlusWebChromeClient(getApplicationContext(), pb));

            ImageButton closeBtn = (ImageButton) findViewById(R.id.webPopupCloseBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        MPlusLogUtil.DEBUG(this.getClass(), IntentUtil.getIntentString(intent));
        // The extras bundle is dereferenced directly, so the caller must always supply extras with
        // this key.
        String		actionKey = bundle.getString("MCARE_ACTION_KEY");
        if("MCARE_ACTION_AUTH_POPUP_BROWSING".equals(actionKey)){


            StringBuilder builder = new StringBuilder();
            // Collects every extra as "key=value&" pairs, e.g. "a=1&b=2&"; Bundle.getString yields
            // null for non-string values, which append writes as "null".
            Iterator<String>	keyIter = bundle.keySet().iterator();
            while(keyIter.hasNext()){
                String key = keyIter.next();
                builder.append(key).append("=").append(bundle.getString(key)).append("&");
            }
            String url = bundle.getString(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString());

            webView.loadUrl(url);
            // Before Lollipop, cookies must be pushed to storage explicitly with
            // CookieSyncManager; later versions persist them automatically.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                CookieSyncManager.getInstance().sync();
            }

        }
    }


    /**
     * Logs page start and finish, and routes every link back into this popup's WebView.
     */
    class MCareWebPopupViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MPlusLogUtil.DEBUG(this.getClass(), "onPageStarted. url : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            MPlusLogUtil.DEBUG(this.getClass(), "onPageFinished. url : " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            MPlusLogUtil.DEBUG(this.getClass(), "host : "+host);
            // Only the host is logged; the outcome of the challenge is left to the default
            // WebViewClient handling.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Cookies are synced before each navigation so a new page sees cookies set by the
            // previous one on older platforms.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                CookieSyncManager.getInstance().sync();
            }
            // Loading the url into the same view keeps link navigation inside the popup instead of
            // handing it to an external browser.
            view.loadUrl(url);
            MPlusLogUtil.DEBUG(this.getClass(), "shouldOverrideUrlLoading, url : " + url);

            return false;
        }
    }


}
