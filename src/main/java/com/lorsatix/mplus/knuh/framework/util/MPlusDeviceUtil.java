package com.lorsatix.mplus.knuh.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;

import java.util.UUID;

/**
 * Device 관련 유틸리티 클래스
 * 
 */
public class MPlusDeviceUtil {

  /** 인스턴스 변수 */
  private static MPlusDeviceUtil deviceUtil;
  /** 초기화여부 */
  private static boolean bInit;

  /** Constructor */
  private MPlusDeviceUtil() {
    bInit = true;
  }

  /**
   * Singleton Class 인스턴스 리턴
   * 
   * @return 인스턴스
   */
  public static MPlusDeviceUtil getInstance() {
    // bInit is set only by the constructor, so the instance is created on the first call and
    // reused after that.
    if (!bInit) {
      deviceUtil = new MPlusDeviceUtil();
    }
    return deviceUtil;
  }

  /**
   * keypad 래이아웃숨김
   * 
   * @param context
   */
  public void hideKeyBoard(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * 인터넷에 연결되었는지 여부를 확인
   * 
   * @param context 어플리케이션 Context
   * @return 인터넷 연결 여부
   */
  @SuppressWarnings("deprecation")
  public boolean isOnline(Context context) {

    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // Below M, the mobile and Wi-Fi networks are checked one by one, and "connecting" also counts
    // as online. From M on, only the active network is checked, by its type alone. Any other type
    // is logged and treated as offline.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
        return true;
      }

      networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
        return true;
      }

    } else {

      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

      if (activeNetwork != null) {

        int networkType = activeNetwork.getType();

        switch (networkType) {
          case ConnectivityManager.TYPE_MOBILE:
          case ConnectivityManager.TYPE_WIFI:
            // connected to mobile or wifi data
            return true;
          default:
            MPlusLogUtil.ERROR(MPlusDeviceUtil.class, "networkType : " + networkType);
            return false;
        }

      }

    }

    return false;
  }

  /**
   * WiFi이름이 매개변수로 넘어온 wifiName이 맞는지 확인
   * 
   * @param wifiName 비교할 wifi 이름
   * @return WiFi이름이 매개변수로 넘어온 wifiName이 맞는지에 대한 여부
   */
  public boolean checkWIFI(Context context, String wifiName) {

    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    String connectedWifi = connectionInfo.getSSID();
    MPlusLogUtil.DEBUG(MPlusDeviceUtil.class, "연결된 WIFI : " + connectedWifi);

    // getSSID returns UTF-8 names wrapped in double quotes, so wifiName must include the quotes to
    // match.
    return connectedWifi == null ? false : connectedWifi.equals(wifiName);

  }

  /**
   * 단말기의 Device ID를 리턴 Device ID가 null이거나 VM에서 실행 시 발생하는 ID ("9774d56d682e549c") 인 경우, ANDROID_ID 조회
   * 
   * @param context
   * @return
   */
  public static String getDeviceUUID(Context context) {

    // The fallback order is the telephony device ID, then ANDROID_ID when that is null or the
    // listed value, then the line-1 number.
    String deviceUUIDStr = null;
    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    deviceUUIDStr = tm.getDeviceId();

    if (deviceUUIDStr == null || MPlusFrameworkConstants.DUPLICATE_UUID.equals(deviceUUIDStr)) {
      deviceUUIDStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      if (deviceUUIDStr == null) {
        deviceUUIDStr = tm.getLine1Number();
        // The number is no UUID itself: the name-based UUID of its bytes stands for it. Without a
        // number the result stays null.
        if (deviceUUIDStr != null) {
          UUID deviceUUID = UUID.nameUUIDFromBytes(deviceUUIDStr.getBytes());
          deviceUUIDStr = deviceUUID.toString();
        }
      }
    }

    return deviceUUIDStr;
  }

  public static boolean isWIFIConnect(Context context) {
    // Unlike isOnline, this counts only a connected Wi-Fi network, not one that is still
    // connecting.
    boolean ret = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager != null) {
      NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if (wifi != null) {
        ret = wifi.isConnected();
      }
    }

    return ret;
  }

  /**
   * APP 버전 확인
   *
   * @param context
   */
  public static int getAppVersionName(Context context) {

    // versionName must be a plain integer such as "12". A value like "1.2.0" makes parseInt throw.
    // Returns -1 when the package lookup fails.
    PackageInfo pInfo = null;

    try {
      pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      MPlusLogUtil.ERROR(MPlusDeviceUtil.class, e.getMessage());
      return -1;
    }

    return Integer.parseInt(pInfo.versionName);

  }

}
