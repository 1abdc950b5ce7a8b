package com.lorsatix.mplus.knuh.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

/**
 * Intent 관련 유틸리티 클래스
 *
 */
public class MPlusIntentUtil {

    /**
     * intent에서 사용되는 flag 값
     */
    private final static int INTENT_FLAG = Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    /**
     * launcher Activity 실행을 위한 intent 생성
     *
     * @param appContext 어플리케이션 Context
     * @return launcher Activity 실행을 위한 intent
     */
    public static Intent getLaunchIntent(Context appContext) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        return appContext.getPackageManager().getLaunchIntentForPackage(
                appContext.getPackageName());
    }

    /**
     * 매개변수로 넘어온 URL 문자열로 이동하도록하는 intent 생성
     *
     * @param appContext  어플리케이션 Context
     * @param activityClz 이동할 Activity Class
     * @param url         이동할 URL 문자열
     * @return 매개변수로 넘어온 URL 문자열로 이동하도록하는 intent
     */
    public static Intent getBrowsingIntent(Context appContext, Class<?> activityClz, String url) {

        // Receivers recognise this by the MCARE_ACTION_KEY extra, with the URL stored under the
        // BROWSING_URL key name.
        Intent browsingIntent = new Intent(appContext, activityClz);

        browsingIntent.putExtra("MCARE_ACTION_KEY", "MCARE_ACTION_BROWSING");
        browsingIntent.putExtra(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString(),
                url);

        return browsingIntent;

    }

    /**
     * mcare 시작 URL로 이동하도록하는 intent 생성
     *
     * @param appContext   어플리케이션 Context
     * @param activityClz  이동할 Activity Class
     * @param specialParam 특별파라미터 (&param1=001&param2=002)
     * @return mcare 시작 URL로 이동하도록하는 intent
     */
    public static Intent getDefaultBrowsingIntent(Context appContext, Class<?> activityClz, String specialParam) {

        Intent browsingIntent = new Intent(appContext, activityClz);
        String url = "";

        MPlusPreferenceUtil preferenceUtil = MPlusPreferenceUtil.getInstance(appContext);
        // specialParam is passed to the stored start page in "&name=value" form.
        url = preferenceUtil.getStartPage(specialParam);

        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance of the target and delivers the intent through onNewIntent.
        browsingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        browsingIntent.putExtra("MCARE_ACTION_KEY", "MCARE_ACTION_BROWSING");
        browsingIntent.putExtra(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString(),
                url);

        return browsingIntent;

    }

    /**
     * 앱 실행을 위한 intent 생성
     *
     * @param appContext 어플리케이션 Context
     * @param action     앱 실행 action
     * @param url        url
     * @return 앱 실행을 위한 intent
     */
    public static Intent getStartApp(Context appContext, String action, String url) {

        // This relies on a launcher activity existing, because a null launch intent would fail at
        // setFlags.
        Intent intent =
                appContext.getPackageManager().getLaunchIntentForPackage(
                        appContext.getPackageName());

        // setFlags replaces any flags the launch intent already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setAction(action);
        intent.putExtra("MCARE_PARAM_START_URL", url);

        return intent;

    }

    /**
     * 시스템 브라우저 실행을 위한 intent 생성
     *
     * @param url url
     * @return 시스템 브라우저 실행을 위한 intent
     */
    public static Intent getSystemBrowsingIntent(String url) {

        Intent browsingIntent = new Intent(Intent.ACTION_VIEW);

        browsingIntent.setData(Uri.parse(url));
        // NEW_TASK lets this start from an application context.
        browsingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return browsingIntent;

    }

    /**
     * push 알림에 대한 intent 생성
     *
     * @param extraBundle 추가 데이터
     * @return push 알림에 대한 intent
     */
    public static Intent getPushNotificationIntent(Bundle extraBundle) {

        // The receiver must match this action string exactly. Extras are copied only when the
        // bundle is non-null.
        Intent pushIntent = new Intent("MCARE_ACTION_PUSH");

        if (extraBundle != null) {
            pushIntent.putExtras(extraBundle);
        }

        return pushIntent;

    }

    /**
     * 안드로이드 시스템 설정화면 실행을 위한 intent 생성
     *
     * @return 안드로이드 시스템 설정화면 실행을 위한 intent
     */
    public static Intent getSettingIntent() {

        return new Intent(Settings.ACTION_SETTINGS);

    }

    /**
     * 마켓에서 APP을 다운 받기 위한 Intent 생성
     *
     * @param marketUrl 마켓 URL
     * @return 마켓에서 APP을 다운 받기 위한 Intent
     */
    public static Intent getOpenMarketIntent(String marketUrl) {

        // If parsing throws, for example on a null URL, the ACTION_VIEW intent is still returned,
        // with no data.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(marketUrl));
        } catch (Exception e) {
            MPlusLogUtil.ERROR(MPlusIntentUtil.class, "marketUrl : " + marketUrl);
        }

        return intent;

    }

    /**
     * URI로 처리하는 Intent 생성
     * ex) PDF 보기, WEBVIEW로 열기 등
     *
     * @param uri Uri
     * @return URI를 열기 위한 Intent
     */
    public static Intent getOpenUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri); //android.intent.action.VIEW
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            MPlusLogUtil.ERROR(MPlusIntentUtil.class, "uri : " + uri);
        }

        return intent;

    }

    /**
     * 전화걸기 Intent 생성
     *
     * @param phoneNumber
     * @return
     */
    public static Intent getPhoneCallIntent(String phoneNumber) {

        // ACTION_DIAL only opens the dialer and needs no call permission. phoneNumber must already
        // be a full URI such as "tel:..." because it is parsed as given.
        Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        phoneCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return phoneCallIntent;

    }

    /**
     * 메일보내기 Intent 생성
     *
     * @param strUri mailto: URI
     * @return
     */
    public static Intent getMailSendIntent(String strUri) {
        Uri mailUri = null;
        try {
            mailUri = Uri.parse(strUri);
        } catch (Exception e) {
            MPlusLogUtil.ERROR(MPlusIntentUtil.class, "fail to parse url : " + strUri);
            // Callers must handle null when the URI cannot be parsed.
            return null;
        }
        return new Intent(Intent.ACTION_SENDTO, mailUri);
    }

    /**
     * HOME의 Activity 호출을 위한 Intent 생성
     */
    public static Intent getHomeIntent() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;

    }

    /**
     * 캘린더 이벤트등록시 Intent
     *
     * @param title    일정명
     * @param location 위치
     * @param desc     일정설명
     * @param startDt  일정시직시간
     * @return
     */

    public static Intent getCalendarEventIntent(String title, String location, String desc,
                                                Date startDt) {

        // Begin and end are both startDt in epoch milliseconds, so the event starts with zero
        // length.
        Intent intent = new Intent(Intent.ACTION_INSERT);

        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(Events.TITLE, title);
        intent.putExtra(Events.EVENT_LOCATION, location);
        intent.putExtra(Events.DESCRIPTION, desc);

        GregorianCalendar calendarDate = new GregorianCalendar();
        calendarDate.setTime(startDt);

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDt.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDt.getTime());

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;

    }

    /**
     * 특정문자열 share를 위한 intent
     */
    public static Intent getTextDataShare(String shareData) {

        Intent sendIntent = null;
        // Returns null for empty text, as judged by MPlusStringUtil.isEmpty, so callers must check
        // before starting it.
        if (MPlusStringUtil.isEmpty(shareData)) {
            return null;
        }

        sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareData);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    public static Intent getTtsInstallIntent() {

        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        return intent;
    }

    /**
     * The check action reports its result through startActivityForResult.
     */
    public static Intent getCheckTtsData() {

        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        return intent;
    }

    /**
     * Intent의 데이터를 문자열로 리턴
     *
     * @param intent 문자열로 변환하고자 하는 인텐트 객체
     * @return 인텐트의 데이터를 문자열화 한 결과 값
     */
    public static String getIntentString(Intent intent) {

        // Gives a debug text that is null for a null intent. Each extra is followed by ", ", and
        // packageName is added only when extras exist. For example: "action : A\ndata : null\nk :
        // v, , packageName : null".
        if (intent == null) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();
        Bundle extras = intent.getExtras();

        /* action, data, packageName */
        strBuilder.append("action : ").append(intent.getAction()).append("\n");
        strBuilder.append("data : ").append(intent.getData()).append("\n");

        if (extras != null) {

            Set<String> keySet = extras.keySet();

            for (String key : keySet) {

                strBuilder.append(key).append(" : ").append(extras.get(key)).append(", ");
            }

            strBuilder.append(", packageName : ").append(intent.getPackage());

        }

        return strBuilder.toString();

    }

}
