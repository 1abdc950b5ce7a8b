/*
 * Robolectric tests of the app's start: each case prepares the device with AppHost, may start a
 * HospitalServer on the configured port, launches LoadingActivity and follows it to the screen or
 * dialog it ends at. launch lets the 2 s wait pass, and nextScreen and dialog poll through
 * AppHost.idleUntil until a started activity or a matching dialog appears. Every controller built
 * goes into screens, and tearDown destroys them and closes the server, so no case carries into the
 * next.
 */
package com.lorsatix.mplus.knuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsatix.mplus.knuh.framework.util.MPlusGCMUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusIntentUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusPreferenceUtil;
import com.lorsatix.mplus.knuh.view.popup.MPlusNotifyPopupActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.HospitalServer;

/**
 * Start and loading (issue 3): each case launches LoadingActivity as the manifest's launcher and
 * follows it, against the hospital server stand-in, to the screen or dialog it ends at.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    /**
     * WIFI_SSID_LIST entries hold quotation marks; they are stripped so prepareDevice connects to
     * the bare name, which the app treats as listed.
     */
    private static final String LISTED_SSID = MPlusConstants.WIFI_SSID_LIST[0].replace("\"", "");
    /**
     * The URL the web screen must load on a plain launch: the service URL setting followed by the
     * start address.
     */
    private static final String START_PAGE = System.getProperty("mplus.serviceUrl") + MPlusConstants.SERVICE_START_ADDR;

    /**
     * Every controller a case builds, web screens included, kept so closeScreens can take each to
     * destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private HospitalServer hospital;
    private Application app;

    @After
    public void tearDown() {
        // Screens are destroyed before the server is closed; hospital stays null in cases that
        // start none.
        closeScreens();
        if (hospital != null) {
            hospital.close();
        }
    }

    @Test
    public void launcherReachesWebScreenWithStartPageAndStoresToken() throws Exception {
        // The server reports the app's own version code, so the version check finds nothing newer.
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE);
        app = AppHost.prepareDevice(LISTED_SSID);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be LoadingActivity, since every case launches through this
        // intent.
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());

        LoadingActivity loading = launch(launcher);
        assertTrue("activity_loading shows the app name", hasText(loading.getWindow().getDecorView(), loading.getString(R.string.app_name)));

        // nextScreen takes the started intent; openWebScreen builds MPlusWebActivity from it and
        // returns the URL its WebView loaded.
        assertEquals(START_PAGE, openWebScreen(nextScreen()));
        assertTrue(loading.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // the bridge's token command answers the stored token
        String token = MPlusPreferenceUtil.getInstance(app).getDeviceToken();
        assertFalse(token == null || token.isEmpty());
        // The stored token must equal what MPlusGCMUtil.refreshDeviceToken returns for this app.
        assertEquals(MPlusGCMUtil.refreshDeviceToken(app), token);
    }

    @Test
    public void newerVersionOpensVersionUpPopupAndFinishesLoading() throws Exception {
        // One above the build's version code, so the server reports a newer version.
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE + 1);
        app = AppHost.prepareDevice(LISTED_SSID);
        LoadingActivity loading = launch(launcherIntent());

        Intent popup = nextScreen();
        assertEquals(MPlusNotifyPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(MPlusConstants.ACTION_VERSION_UP, popup.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), popup.getStringExtra(MPlusConstants.PARAM_VERSION_UP_MARKET_URL));
        assertTrue(loading.isFinishing());
        // The loading stops at the popup before any token is stored.
        assertNull(MPlusPreferenceUtil.getInstance(app).getDeviceToken());
    }

    @Test
    public void versionCheckFailureShowsErrorDialogWhoseOkFinishesLoading() throws Exception {
        // no hospital server: the version check cannot connect
        app = AppHost.prepareDevice(LISTED_SSID);
        LoadingActivity loading = launch(launcherIntent());

        AlertDialog dialog = dialog(loading.getString(R.string.title_error), null);
        // The message text is not fixed here, only required to be non-empty.
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        // The dialog holds the loading open until OK is clicked.
        assertFalse(loading.isFinishing());
        clickOk(dialog);
        assertTrue(loading.isFinishing());
        // OK only finishes the loading; no further activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsErrorNetworkAndOkOpensSettings() throws Exception {
        app = AppHost.prepareDevice(LISTED_SSID);
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoadingActivity loading = launch(launcherIntent());

        clickOk(dialog(loading.getString(R.string.title_error), loading.getString(R.string.error_network)));
        // OK starts the system settings screen and finishes the loading.
        assertEquals(Settings.ACTION_SETTINGS, nextScreen().getAction());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void pushLaunchOpensItsStartUrlOnce() throws Exception {
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE);
        app = AppHost.prepareDevice(LISTED_SSID);
        // A URL under the service URL, passed with the push action, to show it replaces the start
        // page.
        String pushUrl = System.getProperty("mplus.serviceUrl") + "/notice/view.page?seq=7";

        launch(MPlusIntentUtil.getStartApp(app, "MCARE_ACTION_PUSH", pushUrl));
        assertEquals(pushUrl, openWebScreen(nextScreen()));
        // Destroys the push launch's screens so the next launch starts fresh.
        closeScreens();

        launch(launcherIntent());
        // A later plain launch opens the start page again, so the push URL serves only the launch
        // that carried it.
        assertEquals(START_PAGE, openWebScreen(nextScreen()));
    }

    @Test
    public void unlistedWifiWarnsAndGoesOnAfterOk() throws Exception {
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE);
        app = AppHost.prepareDevice("guest-net");
        LoadingActivity loading = launch(launcherIntent());

        // The warning's title is matched as a literal, not a string resource.
        AlertDialog warning = dialog("Wi-Fi 설정확인", null);
        assertNull("the loading waits for OK", shadowOf(app).getNextStartedActivity());
        clickOk(warning);
        assertEquals(START_PAGE, openWebScreen(nextScreen()));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void playServicesMissingShowsErrorAndOkOpensItsMarketPage() throws Exception {
        // an unlisted Wi-Fi holds the loading at its warning, so nothing runs on behind the dialogs
        app = AppHost.prepareDevice("guest-net");
        // Removes the Play services package that prepareDevice installs.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        LoadingActivity loading = launch(launcherIntent());

        clickOk(dialog(loading.getString(R.string.title_error), loading.getString(R.string.error_google_play)));
        Intent market = nextScreen();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market page of Play services, not of the app.
        assertEquals("market://details?id=com.google.android.gms", market.getDataString());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void withoutAndroidIdTheLineNumberStandsForTheDevice() throws Exception {
        hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE);
        app = AppHost.prepareDevice(LISTED_SSID);
        // ANDROID_ID is cleared and a line number given instead; the launch must still reach the
        // start page.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("010-2345-6789");
        launch(launcherIntent());

        assertEquals(START_PAGE, openWebScreen(nextScreen()));
    }

    @Test
    public void leavingWithinTheWaitRunsNoStepUntilTheScreenComesBack() throws Exception {
        app = AppHost.prepareDevice(LISTED_SSID);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Built by hand rather than through launch, so its 2 s wait is not idled away before the
        // screen leaves.
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup();
        screens.add(controller);
        controller.pause().stop();
        // idleFor moves the main looper's clock 2 s ahead, running whatever falls due; with the
        // screen stopped no error dialog may show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        controller.restart().resume();
        // After the screen returns, the same 2 s brings the network error dialog, so the step
        // waited for the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog(controller.get().getString(R.string.title_error), controller.get().getString(R.string.error_network));
    }

    // ------------------------------------------------------------

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts LoadingActivity with the intent and lets its 2 s wait pass. */
    private LoadingActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume; the controller is kept for
        // tearDown.
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    /** The next activity the app starts, waiting for its background tasks. */
    private Intent nextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda cannot assign a local, so it writes into the one-element array;
        // getNextStartedActivity removes each intent it returns, so a later call sees the next
        // one.
        assertTrue("a screen opens", AppHost.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Builds the web screen from the intent and returns the URL it loads. */
    private String openWebScreen(Intent intent) {
        assertEquals(MPlusWebActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MPlusWebActivity> controller = Robolectric.buildActivity(MPlusWebActivity.class, intent).setup();
        screens.add(controller);
        WebView webView = controller.get().findViewById(R.id.webView);
        // The last URL handed to the WebView's load calls during setup.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The showing dialog with the title (and the message, when given). */
    private AlertDialog dialog(final String title, final String message) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        // Polls through idleUntil for up to 200 rounds; String.valueOf turns a missing title or
        // message into "null", so such a dialog fails to match instead of throwing.
        assertTrue("dialog " + title + " shows", AppHost.idleUntil(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()
                        && title.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))
                        && (message == null || message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())))) {
                    found[0] = (AlertDialog) shown;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static void clickOk(AlertDialog dialog) {
        // A dialog without a positive button fails here rather than with a NullPointerException on
        // the click.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches depth-first through every child of a ViewGroup.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes every screen built so far through to destroy, so no receiver of it outlives the case. */
    private void closeScreens() {
        for (ActivityController<?> controller : screens) {
            controller.pause().stop().destroy();
        }
        // Cleared so a second call, as in pushLaunchOpensItsStartUrlOnce followed by tearDown,
        // does not destroy the same screens twice.
        screens.clear();
    }
}
