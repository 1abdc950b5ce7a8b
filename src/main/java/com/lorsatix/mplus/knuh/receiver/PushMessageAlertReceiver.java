/*
 * Turns a received local push broadcast into the notification popup activity, passing on the
 * broadcast's action and extras unchanged.
 */
package com.lorsatix.mplus.knuh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.view.popup.MPlusNotifyPopupActivity;

/**
 * 웹 화면이 떠 있는 동안 받은 push(MCARE_ACTION_PUSH)를 알림 팝업으로 보여주는 receiver
 */
public class PushMessageAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MPlusLogUtil.DEBUG(getClass(), "push 수신 : " + intent.getAction());

        Intent popupIntent = new Intent(context, MPlusNotifyPopupActivity.class);
        popupIntent.setAction(intent.getAction());
        popupIntent.putExtras(intent);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an activity, as a receiver's context can be.
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(popupIntent);
    }
}
