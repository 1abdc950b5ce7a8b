/*
 * Builds intents that lead to app screens: a broadcast intent for the version check, and activity
 * intents that load a URL in the main web activity or in one of two popup web activities. Each
 * activity intent comes from the inherited getBrowsingIntent(Context, Class, String), and the two
 * popups are told apart by an ACTION_KEY extra.
 */
package com.lorsatix.mplus.knuh.util;

import android.content.Context;
import android.content.Intent;

import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.framework.util.MPlusIntentUtil;
import com.lorsatix.mplus.knuh.view.popup.MPlusWebAuthPopupActivity;
import com.lorsatix.mplus.knuh.view.popup.MPlusWebExtraPopupActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;

/**
 * 앱의 화면으로 이동하는 Intent 유틸리티 클래스
 */
public class IntentUtil extends MPlusIntentUtil {

    /**
     * 버전 확인을 LoadingStepReceiver에 알리는 broadcast intent
     */
    public static Intent getVersionCheckIntent() {
        return new Intent(MPlusConstants.ACTION_VERSION_CHECK);
    }

    /**
     * MPlusWebActivity에서 url을 여는 intent
     */
    public static Intent getBrowsingIntent(Context context, String url) {
        return getBrowsingIntent(context, MPlusWebActivity.class, url);
    }

    /**
     * 인증 팝업(MPlusWebAuthPopupActivity)에서 url을 여는 intent
     */
    public static Intent getAuthPopupBrowsingIntent(Context context, String url) {
        Intent intent = getBrowsingIntent(context, MPlusWebAuthPopupActivity.class, url);
        // The ACTION_KEY extra tells the opened screen which popup flow started it; the extra
        // popup sets ACTION_EXTRA_POPUP_BROWSING instead.
        intent.putExtra(MPlusConstants.ACTION_KEY, MPlusConstants.ACTION_AUTH_POPUP_BROWSING);
        return intent;
    }

    /**
     * 추가 팝업(MPlusWebExtraPopupActivity)에서 url을 여는 intent
     */
    public static Intent getExtraPopupBrowsingIntent(Context context, String url) {
        Intent intent = getBrowsingIntent(context, MPlusWebExtraPopupActivity.class, url);
        intent.putExtra(MPlusConstants.ACTION_KEY, MPlusConstants.ACTION_EXTRA_POPUP_BROWSING);
        return intent;
    }
}
