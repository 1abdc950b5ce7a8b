package com.lorsatix.mplus.knuh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.lorsatix.mplus.knuh.framework.util.MPlusPreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Plays the host's part for the tests and StartApp: the device's state (Play services installed, the
 * manifest's permissions granted, a listed Wi-Fi, an ANDROID_ID) and the ports of the stand-in
 * servers, read from the settings that surefire sets.
 */
public final class AppHost {

    public static final int HOSPITAL_PORT = URI.create(System.getProperty("mplus.serverUrl")).getPort();
    public static final int KEY_SERVER_PORT = Integer.getInteger("mplus.certServerPort");

    private AppHost() {
    }

    /** Sets the device's state for a new Application; the app's singletons forget the last one. */
    public static Application prepareDevice(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MPlusPreferenceUtil.class, "bInit", false);

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);

        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(self.requestedPermissions);

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21e0b74d68");
        return app;
    }

    /** Runs the main looper, letting background tasks post back, until the condition holds (10 s at most). */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
