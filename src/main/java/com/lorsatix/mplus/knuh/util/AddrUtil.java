package com.lorsatix.mplus.knuh.util;

import com.lorsatix.mplus.knuh.MPlusConstants;

/**
 * 서비스 페이지 주소 유틸리티 클래스.
 * LoadingActivity가 MPlusConstants.SERVICE_URL을 최근 도메인으로 바꾸므로, 호출할 때마다 읽는다.
 */
public class AddrUtil {

    /**
     * 시작(로그인) 페이지 주소
     */
    public static String getStartPage() {
        return MPlusConstants.SERVICE_URL + MPlusConstants.SERVICE_START_ADDR;
    }

    /**
     * 도움말 페이지 주소
     */
    public static String getHelperPage() {
        return MPlusConstants.SERVICE_URL + MPlusConstants.SERVICE_HELPER_ADDR;
    }

    /**
     * 웰컴 이벤트 페이지 주소
     */
    public static String getNotifyEventPage() {
        return MPlusConstants.SERVICE_URL + MPlusConstants.SERVICE_WELCOME_ADDR;
    }
}
