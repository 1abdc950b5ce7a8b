/*
 * Walks the app from its launcher: after starting the hospital and key servers and preparing the
 * device, it builds each activity an intent names and prints its visible texts. It then idles and
 * clicks OK on each new dialog until the app starts another activity, and stops at the web screen
 * or when no screen follows. The servers are closed in finally, however the walk ends.
 */
package com.lorsatix.mplus.knuh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import standin.HospitalServer;
import standin.KeyServer;

/**
 * The start command (README): `mvn -q test -Dtest=StartApp`. Starts the stand-in servers on
 * 127.0.0.1 (surefire points the settings at them), sets the device's state, launches the
 * manifest's launcher activity and prints each screen it reaches until the web screen shows its
 * start page. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HospitalServer hospital = HospitalServer.start(AppHost.HOSPITAL_PORT, BuildConfig.VERSION_CODE);
        // The key server starts with a one-entry map from doctor01 to 1234.
        KeyServer keys = KeyServer.start(AppHost.KEY_SERVER_PORT, Collections.singletonMap("doctor01", "1234"));
        try {
            Application app = AppHost.prepareDevice(MPlusConstants.WIFI_SSID_LIST[0].replace("\"", ""));
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The last dialog printed and clicked, so later polls do not handle the same dialog
            // twice.
            Dialog shown = null;
            while (next != null) {
                // Builds, through setup, whatever activity class the intent names.
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(screen);
                // The web screen ends the walk: its loaded URL is printed and the run returns.
                if (screen instanceof MPlusWebActivity) {
                    WebView webView = screen.findViewById(R.id.webView);
                    System.out.println("  web page: " + shadowOf(webView).getLastLoadedUrl());
                    return;
                }
                // Lets the screen's delayed work fall due before polling.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                next = null;
                // Up to 200 polls 50 ms apart, about 10 s, for the next started activity.
                for (int i = 0; i < 200 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // Only a new dialog that is still showing is printed and confirmed with its
                    // positive button.
                    if (dialog != null && dialog != shown && dialog.isShowing()) {
                        shown = dialog;
                        print(dialog);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    }
                    next = shadowOf(app).getNextStartedActivity();
                    // An intent with no component names no screen to build, so it is printed and
                    // skipped, and polling goes on.
                    if (next != null && next.getComponent() == null) {
                        System.out.println("[system] " + next);
                        next = null;
                    }
                    Thread.sleep(50);
                }
            }
            // Reached when 200 polls pass with no activity started.
            System.out.println("[end] no further screen");
        } finally {
            keys.close();
            hospital.close();
        }
    }

    private static void print(Activity screen) {
        System.out.println("[screen] " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void print(Dialog dialog) {
        System.out.println("[dialog]");
        printTexts(dialog.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden or gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed, indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
