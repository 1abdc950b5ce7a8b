/*
 * Runs the app-version check off the main thread and hands back a single Object whose type tells
 * the outcome. It gets the device id, posts a version request through MPlusHttpsClientUtil and
 * parses the reply as JSON. The result is an exception when the request or parsing fails or the
 * server reports an error. It is the JSON object when the server's versionOrder is higher than the
 * installed version, and null when the app is already current, so whoever handles the result must
 * check its type.
 */
package com.lorsatix.mplus.knuh.framework.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lorsatix.mplus.knuh.framework.exception.MPlusFrameworkException;
import com.lorsatix.mplus.knuh.framework.util.MPlusDeviceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusHttpsClientUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;

import org.json.JSONObject;

/**
 * 서버의 APP 버전이 설치된 버전보다 높으면 버전정보를 리턴
 *
 */
public class MPlusVersionCheckTask extends AsyncTask<Void, Void, Object> {

  private final Activity activity;
  private final String versionPage;
  private final String appName;

  /**
   * Constructer
   *
   * @param activity AsyncTask를 수행하는 Activity객체
   * @param versionPage 버전정보할수있는 URL
   * @param appName 업데이트시 App Name
   */
  public MPlusVersionCheckTask(Activity activity, String versionPage, String appName) {
    this.activity = activity;
    this.versionPage = versionPage;
    this.appName = appName;
  }

  @Override
  protected Object doInBackground(Void... params) {
    Context context = activity.getApplicationContext();
    Object result = null;
    String deviceUUID = MPlusDeviceUtil.getDeviceUUID(context);
    JSONObject resObj;

    try {
      String res = MPlusHttpsClientUtil.requestAppVersion(versionPage, appName, deviceUUID);
      MPlusLogUtil.DEBUG(getClass(), "버전확인 주소 : " + versionPage + ", 응답 : " + res);

      // requestAppVersion yields null when it cannot build the body or the request throws; the
      // exception is returned, not thrown, so it arrives as the task result.
      if (res == null) {
        return new MPlusFrameworkException("버전확인 실패");
      }

      resObj = new JSONObject(res);

    } catch (Exception e) {
      result = e;
      MPlusLogUtil.ERROR(getClass(), "버전확인 오류 발생", e);
      return result;
    }

    // The server's "error" text becomes the exception message; if that field cannot be read as a
    // string, the generic failure message is used.
    if (resObj.has("error")) {
      try {
        result = new MPlusFrameworkException(resObj.getString("error"));
      } catch (Exception ex) {
        result = new MPlusFrameworkException("버전확인 실패");
      }

    } else {

      try {
        int newVersion = resObj.getInt("versionOrder");

        // The installed versionName is parsed as an int (or -1 if the package is not found), e.g.
        // installed 3 and versionOrder 5 returns resObj, while 5 or higher leaves result null; a
        // missing versionOrder or unparsable versionName ends in the catch below.
        if (MPlusDeviceUtil.getAppVersionName(activity.getApplicationContext()) < newVersion) {
          // 버전처리
          result = resObj;
        }

      } catch (Exception e) {
        result = e;
        MPlusLogUtil.ERROR(getClass(), "버전확인실패", e);
      }

    }

    return result;

  }

}
