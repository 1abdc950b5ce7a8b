package com.lorsatix.mplus.knuh;

import android.app.Application;

/**
 * 앱 전체에서 공유하는 Application 객체.
 * MessageProcessor, MPlusNotifyPopupActivity가 홈 화면 이동 시 startActivity에 사용한다.
 */
public class MPlusApplication extends Application {
}
