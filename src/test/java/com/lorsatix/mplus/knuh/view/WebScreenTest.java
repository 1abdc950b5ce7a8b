/*
 * Exercises the web screen, its bridge commands, push handling and the notify popups under
 * Robolectric by driving the app's own callbacks by hand. Each test opens activities through open,
 * which records their controllers so tearDown can close them. Results are read from the shadow
 * WebView's last loaded URL or data, from the queue of started intents, from the notification
 * manager and from the shadow log. setUp resets the service URL and the SignWrapper singleton, so
 * static state set by one test does not carry into the next. Bridge calls and pushes are followed
 * by idling the main looper, so work posted to the main thread runs before the asserts.
 */
package com.lorsatix.mplus.knuh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatix.mplus.knuh.AppHost;
import com.lorsatix.mplus.knuh.LoadingActivity;
import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.Setting;
import com.lorsatix.mplus.knuh.consent.sign.CertificateInfo;
import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.framework.util.MPlusPreferenceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusServiceUtil;
import com.lorsatix.mplus.knuh.receiver.MPlusGcmListenerService;
import com.lorsatix.mplus.knuh.util.IntentUtil;
import com.lorsatix.mplus.knuh.view.popup.MPlusNotifyPopupActivity;
import com.lorsatix.mplus.knuh.view.popup.MPlusWebAuthPopupActivity;
import com.lorsatix.mplus.knuh.view.popup.MPlusWebExtraPopupActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebProcessor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The web screen (issue 4): MPlusWebActivity, the bridge commands that the page sends through the
 * "Android" interface, the push receiver and the notify popups. The page does not run under
 * Robolectric: the test calls the interface that MPlusWebViewWrapper.init registers and reads what
 * the app sends back from the WebView's loaded URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * Every expected URL below is built on this property. If the build leaves it unset, string
     * concatenation makes each of them start with "null".
     */
    private static final String SERVICE = System.getProperty("mplus.serviceUrl");
    private static final String START_PAGE = SERVICE + "/login.page";
    /**
     * The page that push notifications open. A page load under it also clears posted
     * notifications.
     */
    private static final String HELPER_PAGE = SERVICE + "/mobile/helper/helper.page";

    /**
     * Controllers of every activity a test opens, including the one built directly in the push
     * test. tearDown closes them so each lifecycle ends before the next test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // prepareDevice receives the first entry of WIFI_SSID_LIST with its double quotes removed,
        // and returns the Application the tests use.
        app = AppHost.prepareDevice(MPlusConstants.WIFI_SSID_LIST[0].replace("\"", ""));
        // SERVICE_URL is a mutable static, so it is assigned again before each test rather than
        // left as an earlier test set it.
        MPlusConstants.SERVICE_URL = Setting.SERVICE_URL;
        // Drops the cached signer so the next SignWrapper.getInstance builds a new one; the logout
        // check relies on starting from that new instance.
        ReflectionHelpers.setStaticField(SignWrapper.class, "instance", null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
    }

    @Test
    public void webScreenLoadsPagesAndHandlesKeysLinksAndErrors() {
        // With no intent, the screen falls back to the start page.
        assertEquals(START_PAGE, lastUrl(webView(open(MPlusWebActivity.class, null))));

        MPlusWebActivity screen = open(MPlusWebActivity.class, IntentUtil.getBrowsingIntent(app, SERVICE + "/board.page"));
        WebView webView = webView(screen);
        assertEquals(SERVICE + "/board.page", lastUrl(webView));

        // The back key is consumed (true) and forwarded to the page's script as triggerBackBtn,
        // instead of finishing the activity.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:triggerBackBtn();", lastUrl(webView));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("javascript:triggerSidebarBtn()", lastUrl(webView));

        // The client comes from the shadow so URL routing and error callbacks can be called
        // directly, without a real page load.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A tel: link returns true, meaning the app handled it, and must leave an ACTION_DIAL
        // intent behind with the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0532001234"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0532001234", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:ward3@knuh.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ward3@knuh.example", mail.getDataString());
        // A URL under the service returns false, so the WebView loads it itself and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, SERVICE + "/next.page"));
        assertNull(nextStarted());
        // a page outside the service opens in the system browser, away from the bridge
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.knuh.example/notice"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.knuh.example/notice", outside.getDataString());
        assertFalse(webView.getSettings().getAllowFileAccess());
        // a link no installed app takes leaves the screen as it is
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0532001234"));
        assertNull(nextStarted());
        shadowOf(app).checkActivities(false);

        // A host lookup error replaces the page with generated HTML that carries the matching
        // message and a link back to the start page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", SERVICE + "/next.page");
        String errorPage = loadedPage(webView);
        assertTrue(errorPage, errorPage.contains(app.getString(R.string.mf_error_webviewclient_host_lookup)));
        assertTrue(errorPage, errorPage.contains("<a href=\"" + START_PAGE + "\""));
        assertTrue(errorPage, errorPage.contains(app.getString(R.string.move_start_page) + "</a></body></html>"));

        // The error page must show the SslError's primary error code next to the SSL message.
        SslCertificate certificate = new SslCertificate("127.0.0.1", "test CA", "", "");
        client.onReceivedSslError(webView, null, new SslError(SslError.SSL_UNTRUSTED, certificate, SERVICE + "/next.page"));
        String sslPage = loadedPage(webView);
        assertTrue(sslPage, sslPage.contains(app.getString(R.string.mf_error_webviewclient_ssl)));
        assertTrue(sslPage, sslPage.contains("(code : " + SslError.SSL_UNTRUSTED + ")"));

        // only a page under the helper URL clears the notifications
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification id 7 stands for a pending push. Starting a page not under the helper URL
        // leaves it in place. The helper page with a pid query still matches, so the check is a
        // prefix match rather than an equal URL.
        notifications.notify(7, new Notification());
        client.onPageStarted(webView, SERVICE + "/board.page", null);
        assertEquals(1, shadowOf(notifications).size());
        client.onPageStarted(webView, HELPER_PAGE + "?pid=P7", null);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void bridgeCommandsFromThePage() {
        MPlusWebActivity screen = open(MPlusWebActivity.class, null);
        WebView webView = webView(screen);
        // Each command below goes through the object registered as the "Android" interface, as the
        // page's script would call it.
        MPlusWebProcessor page = bridge(webView);

        // browsing opens a second MPlusWebActivity; openStarted builds it from the started intent
        // so its loaded URL can be checked.
        toNative(page, command("browsing", url(SERVICE + "/board.page")));
        assertEquals(SERVICE + "/board.page", lastUrl(webView(openStarted(MPlusWebActivity.class))));

        toNative(page, command("systemBrowsing", url("https://www.knuh.example/notice")));
        Intent system = nextStarted();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("https://www.knuh.example/notice", system.getDataString());

        toNative(page, command("popup", url(SERVICE + "/auth.page")));
        MPlusWebAuthPopupActivity auth = openStarted(MPlusWebAuthPopupActivity.class);
        assertEquals(SERVICE + "/auth.page", lastUrl(auth.findViewById(R.id.webPopupView)));
        auth.findViewById(R.id.webPopupCloseBtn).performClick();
        assertTrue(auth.isFinishing());

        toNative(page, command("popUpBrowsing", url(SERVICE + "/extra.page")));
        MPlusWebExtraPopupActivity extra = openStarted(MPlusWebExtraPopupActivity.class);
        WebView extraView = extra.findViewById(R.id.webExtraPopupView);
        assertEquals(SERVICE + "/extra.page", lastUrl(extraView));
        // The JsResult is created with a receiver that collects it. Pressing the dialog's positive
        // button confirms the result, so exactly one entry must arrive after the looper idles.
        List<JsResult> confirmed = new ArrayList<>();
        JsResult alertResult = new JsResult(confirmed::add);
        // onJsAlert returns true, meaning the app shows its own AlertDialog with the page's
        // message rather than the WebView's default.
        assertTrue(shadowOf(extraView).getWebChromeClient().onJsAlert(extraView, SERVICE + "/extra.page", "저장되었습니다.", alertResult));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("저장되었습니다.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, confirmed.size());
        extra.findViewById(R.id.webExtraPopUpCloseBtn).performClick();
        assertTrue(extra.isFinishing());

        // token reads the stored device token and calls the callback named in the value, with the
        // token and 'AppStore' as its two arguments.
        MPlusPreferenceUtil.getInstance(app).setDeviceToken("dev-token-1");
        toNative(page, command("token", "{\"callbackFn\":\"setToken\"}"));
        assertEquals("javascript:setToken('dev-token-1', 'AppStore')", lastUrl(webView));

        // The orientation value maps to the activity's requested orientation: "landscape" gives
        // SCREEN_ORIENTATION_LANDSCAPE, "portrait" gives SCREEN_ORIENTATION_PORTRAIT.
        toNative(page, command("screen", "{\"orientation\":\"landscape\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        toNative(page, command("screen", "{\"orientation\":\"portrait\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        toNative(page, command("version", "{\"callbackFn\":\"showVersion\"}"));
        assertEquals("javascript:showVersion('V10D-35')", lastUrl(webView));

        // Seeds the signer's private certificateMap with a key for doctor01 through reflection.
        // After logout, isCertificate must report false for that user.
        Map<String, CertificateInfo> certificates = ReflectionHelpers.getField(SignWrapper.getInstance(), "certificateMap");
        certificates.put("doctor01", null);
        toNative(page, command("logout", null));
        assertFalse(SignWrapper.getInstance().isCertificate("doctor01"));

        // An error message is logged at ERROR level under tag MPLUS, with the page's errorMsg in
        // the text.
        toNative(page, "{\"type\":\"error\",\"value\":{\"errorMsg\":\"page script failed\"}}");
        assertTrue(ShadowLog.getLogsForTag("MPLUS").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("page script failed")));

        // showToast is called directly on the interface, not through toNative, and must raise a
        // toast with the same text.
        page.showToast("서명 완료");
        assertEquals("서명 완료", ShadowToast.getTextOfLatestToast());

        // exit clears the device token, finishes the screen and starts the home launcher intent.
        toNative(page, command("exit", null));
        assertNull(MPlusPreferenceUtil.getInstance(app).getDeviceToken());
        assertTrue(screen.isFinishing());
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void invalidMessagesAndAnEmptyPopupUrlChangeNothing() {
        MPlusWebActivity screen = open(MPlusWebActivity.class, null);
        WebView webView = webView(screen);
        MPlusWebProcessor page = bridge(webView);
        // Saved before the bad messages so the test can show they left the orientation unchanged.
        int orientation = screen.getRequestedOrientation();

        // Each message is malformed in a different way: not JSON, a type other than command or
        // error, an unknown function, a blank URL, a screen value without orientation, and an
        // error without errorMsg. None of them may load a page, start anything, rotate or finish
        // the screen.
        toNative(page, "not json");
        toNative(page, "{\"type\":\"notice\",\"functionType\":\"browsing\",\"value\":{\"url\":\"" + SERVICE + "/a.page\"}}");
        toNative(page, command("download", url(SERVICE + "/a.page")));
        toNative(page, command("browsing", url(" ")));
        toNative(page, command("screen", "{\"direction\":\"landscape\"}"));
        toNative(page, "{\"type\":\"error\",\"value\":{}}");

        assertEquals(START_PAGE, lastUrl(webView));
        assertNull(nextStarted());
        assertEquals(orientation, screen.getRequestedOrientation());
        assertFalse(screen.isFinishing());

        // An extra popup given an empty URL finishes at once and loads nothing, so its last URL
        // stays null.
        MPlusWebExtraPopupActivity extra = open(MPlusWebExtraPopupActivity.class, IntentUtil.getExtraPopupBrowsingIntent(app, ""));
        assertTrue(extra.isFinishing());
        assertNull(lastUrl(extra.findViewById(R.id.webExtraPopupView)));
    }

    @Test
    public void pushOpensThePopupOverTheWebScreenElseANotificationThatStartsTheHelperPage() throws Exception {
        // setup leaves the screen resumed, so the app counts as in the foreground when the push
        // arrives.
        ActivityController<MPlusWebActivity> screen = Robolectric.buildActivity(MPlusWebActivity.class).setup();
        screens.add(screen);
        // In the foreground, the push opens the notify popup with its id, pid and title as extras,
        // and posts no notification.
        receivePush("41", push("P7", "검사 결과가 도착했습니다"));
        Intent popup = nextStarted();
        assertEquals(MPlusNotifyPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(MPlusConstants.ACTION_PUSH, popup.getAction());
        assertEquals("검사 결과가 도착했습니다", popup.getStringExtra(MPlusConstants.KEY_NOTI_PUSH_TITLE));
        assertEquals("41", popup.getStringExtra(MPlusConstants.KEY_NOTI_PUSH_ID));
        assertEquals("P7", popup.getStringExtra(MPlusConstants.KEY_NOTI_PUSH_PID));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // Once paused, the next push starts no activity and posts a notification instead.
        screen.pause();
        receivePush("42", push("P8", "수술 일정이 변경되었습니다"));
        assertNull(nextStarted());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("수술 일정이 변경되었습니다", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent starts LoadingActivity with the push action and the
        // helper page as its start URL.
        Intent start = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(MPlusConstants.ACTION_PUSH, start.getAction());
        assertEquals(HELPER_PAGE, start.getStringExtra(MPlusConstants.PARAM_START_URL));
    }

    @Test
    public void aNewPushReplacesTheLastNotificationAndAnUnreadableOneStillShows() throws Exception {
        receivePush("51", push("P1", "첫 번째 알림"));
        // The second payload is not JSON, yet it still yields a notification, which shows the
        // generic received message in place of a title.
        receivePush("52", "not json");
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // One notification after two pushes shows the second took the first one's place.
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.mf_message_received), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anAppKeptAliveOnlyByAServiceCountsAsInTheBackground() {
        // A process entry for this app's own pid, given to the shadow ActivityManager.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertTrue(MPlusServiceUtil.isApplicationBackground(app));
        // The list holds this same object, so changing its importance affects the next check
        // without setting the processes again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        assertFalse(MPlusServiceUtil.isApplicationBackground(app));
    }

    @Test
    public void notifyPopupActions() {
        // An alert popup shows the given text, hides the yes button, and closes on no.
        MPlusNotifyPopupActivity alert = popup(MPlusConstants.ACTION_ALERT, MPlusConstants.PARAM_ALERT_TEXT, "회진이 10분 뒤 시작됩니다");
        assertEquals("회진이 10분 뒤 시작됩니다", text(alert));
        assertEquals(View.GONE, yesButton(alert).getVisibility());
        noButton(alert).performClick();
        assertTrue(alert.isFinishing());

        MPlusNotifyPopupActivity push = popup(MPlusConstants.ACTION_PUSH, MPlusConstants.KEY_NOTI_PUSH_TITLE, "검사 결과가 도착했습니다");
        assertEquals("검사 결과가 도착했습니다", text(push));
        // Yes on a push popup finishes it and starts LoadingActivity with the push action.
        yesButton(push).performClick();
        assertTrue(push.isFinishing());
        Intent start = nextStarted();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(MPlusConstants.ACTION_PUSH, start.getAction());
        // Running that LoadingActivity stores the helper page as the start page, so getStartPage
        // returns it instead of the START_PAGE default.
        open(LoadingActivity.class, start);
        assertEquals(HELPER_PAGE, MPlusPreferenceUtil.getInstance(app).getStartPage(START_PAGE));

        String market = "market://details?id=com.lorsatix.mplus.knuh";
        // A version-up popup shows the fixed new-version text, hides no, and opens the market URL
        // through ACTION_VIEW.
        MPlusNotifyPopupActivity versionUp = popup(MPlusConstants.ACTION_VERSION_UP, MPlusConstants.PARAM_VERSION_UP_MARKET_URL, market);
        assertEquals(app.getString(R.string.info_new_version), text(versionUp));
        assertEquals(View.GONE, noButton(versionUp).getVisibility());
        assertEquals(app.getString(R.string.install_button_str), yesButton(versionUp).getText().toString());
        yesButton(versionUp).performClick();
        Intent marketIntent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, marketIntent.getAction());
        assertEquals(market, marketIntent.getDataString());

        // App kill shows the given text, and on OK finishes, goes home and kills this process,
        // which ShadowProcess records by pid.
        MPlusNotifyPopupActivity kill = popup(MPlusConstants.ACTION_APP_KILL, MPlusConstants.PARAM_APP_KILL_TEXT, "사용이 중지된 버전입니다");
        assertEquals("사용이 중지된 버전입니다", text(kill));
        assertEquals(app.getString(R.string.mf_ok_button_str), yesButton(kill).getText().toString());
        yesButton(kill).performClick();
        assertTrue(kill.isFinishing());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        String installUrl = SERVICE + "/mobile/install/clipeform.apk";
        // An install popup names the package in its text. Yes opens the download URL through
        // ACTION_VIEW.
        MPlusNotifyPopupActivity install = open(MPlusNotifyPopupActivity.class, new Intent(app, MPlusNotifyPopupActivity.class)
                .setAction(MPlusConstants.ACTION_INSTALL_PACKAGE)
                .putExtra(MPlusConstants.PARAM_INSTALL_PACKAGE_NAME, "kr.co.welnonor.clipeform")
                .putExtra(MPlusConstants.PARAM_INSTALL_PACKAGE_URL, installUrl));
        assertEquals(app.getString(R.string.install_package, "kr.co.welnonor.clipeform"), text(install));
        yesButton(install).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(installUrl, download.getDataString());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so its views and web client
        // exist before any assert.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Builds the screen that the app last started, which must be of the given type. */
    private <T extends Activity> T openStarted(Class<T> type) {
        // The class is checked before building, so a wrong target fails here with both names
        // rather than later as a cast error.
        Intent started = nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }

    private MPlusNotifyPopupActivity popup(String action, String key, String value) {
        return open(MPlusNotifyPopupActivity.class, new Intent(app, MPlusNotifyPopupActivity.class).setAction(action).putExtra(key, value));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one, and
     * null once the queue is empty. Tests use that null to mean nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Google's push service delivering one push: the host starts the app's listener with the payload as extras. */
    private void receivePush(String id, String msg) {
        Intent payload = new Intent(app, MPlusGcmListenerService.class).putExtra("ID", id).putExtra("MSG", msg);
        // create, startCommand and destroy give the service one full life for one push. idle then
        // runs whatever it posted to the main thread.
        Robolectric.buildService(MPlusGcmListenerService.class, payload).create().startCommand(0, 1).destroy();
        idle();
    }

    private static String push(String pid, String title) throws Exception {
        // The JSON is URL-encoded as UTF-8, so the service gets it the way a real push carries it,
        // with spaces as '+' and the Korean text as percent escapes.
        return URLEncoder.encode(new JSONObject().put("pid", pid).put("title", title).put("regDt", "20241217093000").toString(), "UTF-8");
    }

    private static MPlusWebProcessor bridge(WebView webView) {
        return (MPlusWebProcessor) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static void toNative(MPlusWebProcessor page, String json) {
        // The looper is idled after each call so effects posted by the bridge are visible to the
        // next assert.
        page.toNative(json);
        idle();
    }

    private static String command(String function, String value) {
        // value is inserted as is, so null gives "value":null for logout and exit. For example,
        // command("screen", "{\"orientation\":\"portrait\"}") gives
        // {"type":"command","functionType":"screen","value":{"orientation":"portrait"}}.
        return "{\"type\":\"command\",\"functionType\":\"" + function + "\",\"value\":" + value + "}";
    }

    private static String url(String url) {
        // The URL is placed in the JSON without escaping, so " " stays a single space for the
        // blank URL case.
        return "{\"url\":\"" + url + "\"}";
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webView);
    }

    /** The page given to loadData, whole: base64, since plain data would end at its first '#'. */
    private static String loadedPage(WebView webView) {
        // Checks the encoding first, so the Base64 decode below reads the page that was actually
        // passed to loadData.
        assertEquals("base64", shadowOf(webView).getLastLoadData().encoding);
        return new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static String lastUrl(WebView webView) {
        // Null when the WebView has loaded no URL, as in the empty extra popup.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String text(Activity popup) {
        return ((TextView) popup.findViewById(R.id.mfNotifyPopupTv)).getText().toString();
    }

    private static Button yesButton(Activity popup) {
        return popup.findViewById(R.id.mfNotifyPopupYesBtn);
    }

    private static Button noButton(Activity popup) {
        return popup.findViewById(R.id.mfNotifyPopupNoBtn);
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now, including dialog clicks and work
        // the app posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
