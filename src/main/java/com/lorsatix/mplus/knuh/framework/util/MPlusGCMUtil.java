package com.lorsatix.mplus.knuh.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * GCM 관련 유틸리티 클래스
 *
 */
public class MPlusGCMUtil {

  /**
   * 단말기의 device token을 리턴
   * 
   * @param context 어플리케이션 Context
   * @return device token
   * @throws IOException
   */
  public static String getDeviceToken(Context context) throws IOException {

    // A token cached in preferences is used as is. A new one is fetched only when the cached one
    // is empty, and the fetched token is returned here without being written back.
    String deviceToken = null;
    // preference에 저장된 device token을 조회
    MPlusPreferenceUtil preferenceUtil = MPlusPreferenceUtil.getInstance(context);
    deviceToken = preferenceUtil.getDeviceToken();

    if (MPlusStringUtil.isEmpty(deviceToken)) { // preference에 token이 없는 경우
      deviceToken = refreshDeviceToken(context);
    }

    return deviceToken;

  }

  /**
   * GCM에서 새로운 device token을 받아옴
   * 
   * @param context 어플리케이션 Context
   * @throws IOException
   */
  public static String refreshDeviceToken(Context context) throws IOException {

    String deviceToken = null;

    InstanceID instanceID = InstanceID.getInstance(context);

    // getToken is a blocking network call, so this must run off the main thread.
    try {
      deviceToken =
          instanceID.getToken(MPlusFrameworkConstants.GCM_SENDER_ID, "GCM",
              null);
      MPlusLogUtil.DEBUG(MPlusGCMUtil.class, "deviceToken 발급완료");
    } catch (IOException e) {
      // IOException발생 시 처리 (예외처리는 발생한 Exception을 다시 throw하도록 처리함)

      MPlusLogUtil.ERROR(MPlusGCMUtil.class, "fail to get device token. token = " + deviceToken, e);
      // The exception is rethrown so the caller sees the failure. The logged token is always null
      // here, because the assignment never completed.
      throw e;
    }

    return deviceToken;

  }

  /**
   * Google Play Service를 사용가능한지 여부 확인
   * 
   * @param errorMsg 정상적으로 사용할 수 없는 경우 띄울 메시지
   * @return Google Play Service 사용 가능 여부
   */
  public static boolean isGooglePlayServiceAvailable(Activity activity, String errorMsg) {

    // There are three outcomes. SUCCESS returns true. A user-resolvable error shows the dialog, or
    // the toast if no dialog is given, and leaves the activity open. Any other status shows the
    // toast and finishes the activity. Both failure cases return false.
    boolean playServiceAvailable = false;

    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

    if (googleApiAvailability == null) { // google api 를 이용할 수 없는 경우
      // GooglePlayService 사용 불가능
      MPlusLogUtil.DEBUG(MPlusGCMUtil.class, "google api 사용불가");
    } else {

      /*
       * 폰에 Google Play Service가 설치되있는지 확인하고 설치되어 있지 않으면 오류처리
       */
      int statusCode =
          googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());

      if (statusCode == ConnectionResult.SUCCESS) {
        // GooglePlayService 사용 가능
        playServiceAvailable = true;
        MPlusLogUtil.DEBUG(MPlusGCMUtil.class, "google paly service 사용가능");
      } else if (googleApiAvailability.isUserResolvableError(statusCode)) {
        // 사용자로부터 문제를 해결할 수있는 오류가 있는 경우

        // 에러가나는 경우 다이얼로그 생성
        Dialog errorDialog =
            googleApiAvailability.getErrorDialog(activity, statusCode,
                MPlusFrameworkConstants.ACTIVITY_REQUEST_CODE.GOOGLE_API_AVAILABILITY_USER_RESOLVABLE_ERROR_DIALOG
                    .ordinal());

        if (errorDialog != null) {
          errorDialog.show(); // 다이얼로그 띄워줌
        } else {
          // 다이얼로그 생성시 null이 리턴된 경우
          Toast.makeText(activity.getApplicationContext(), errorMsg,
              Toast.LENGTH_LONG).show();
        }
      } else {

        MPlusLogUtil.ERROR(MPlusGCMUtil.class, "GoogleApiAvailability.isGooglePlayServiceAvailable = "
            + statusCode);

        Toast.makeText(activity.getApplicationContext(), errorMsg,
            Toast.LENGTH_LONG).show();
        activity.finish();

      }

    }

    return playServiceAvailable;
  }

}
