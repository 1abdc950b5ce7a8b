/*
 * Handles incoming push messages. The parsed payload is first offered as a local broadcast. Only
 * when no local receiver takes it is a status-bar notification posted; tapping it starts the app
 * on the helper page with the push action.
 */
package com.lorsatix.mplus.knuh.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.framework.util.MPlusIntentUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusNotificationBuilder;
import com.lorsatix.mplus.knuh.framework.util.MPlusServiceUtil;
import com.lorsatix.mplus.knuh.util.AddrUtil;
import com.lorsatix.mplus.knuh.util.IntentUtil;

/**
 * Google push 수신 서비스.
 * 웹 화면이 떠 있으면 PushMessageAlertReceiver가 알림 팝업으로 보여주고, 아니면 알림 바에 올린다.
 */
public class MPlusGcmListenerService extends GcmListenerService {

    private static final int PUSH_NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Bundle push = MPlusServiceUtil.parsePushBundle(this, data);
        // LocalBroadcastManager.sendBroadcast returns true when at least one registered receiver
        // matched, so a push taken by an open screen posts no notification.
        if (LocalBroadcastManager.getInstance(this).sendBroadcast(MPlusIntentUtil.getPushNotificationIntent(push))) {
            return;
        }

        // 알림을 누르면 푸시 팝업의 예 버튼과 같이 앱을 도움말 페이지로 시작한다.
        Intent startIntent = IntentUtil.getStartApp(this, MPlusConstants.ACTION_PUSH, AddrUtil.getHelperPage());
        // With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
        // PendingIntent whose extras are replaced by the latest start intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed id makes each push replace the previous notification. Otherwise the current time
        // truncated to int gives each push its own id.
        int id = MPlusConstants.PUSH_SINGLE_NOTIFICATION ? PUSH_NOTIFICATION_ID : (int) System.currentTimeMillis();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
                MPlusNotificationBuilder.generate(this, getString(R.string.app_name),
                        push.getString(MPlusConstants.KEY_NOTI_PUSH_TITLE), pendingIntent));
    }
}
