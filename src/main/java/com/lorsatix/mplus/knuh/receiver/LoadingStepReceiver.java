/*
 * Drives the loading screen through two broadcast steps. A version-check action starts a server
 * version query. When that yields neither an update nor an error, a device token is fetched in the
 * background and announced with a local token-prepare broadcast, which this same receiver handles
 * by saving the token and opening the web screen. The receiver holds the LoadingActivity it was
 * built with and finishes it at each end of the flow: after launching the version-up popup, after
 * the error dialog is confirmed, or after starting the web screen.
 */
package com.lorsatix.mplus.knuh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.lorsatix.mplus.knuh.LoadingActivity;
import com.lorsatix.mplus.knuh.MPlusConstants;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.framework.task.MPlusVersionCheckTask;
import com.lorsatix.mplus.knuh.framework.util.MPlusGCMUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusIntentUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusPreferenceUtil;
import com.lorsatix.mplus.knuh.framework.view.dialog.MPlusDialog;
import com.lorsatix.mplus.knuh.util.AddrUtil;
import com.lorsatix.mplus.knuh.view.popup.MPlusNotifyPopupActivity;
import com.lorsatix.mplus.knuh.view.web.MPlusWebActivity;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 로딩 단계 receiver.
 * 버전 확인(ACTION_VERSION_CHECK) 후 토큰을 준비하고(ACTION_TOKEN_PREPARE) 웹 화면을 연다.
 */
public class LoadingStepReceiver extends BroadcastReceiver {

    private final LoadingActivity activity;

    public LoadingStepReceiver(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MPlusLogUtil.DEBUG(getClass(), "onReceive : " + action);

        if (MPlusConstants.ACTION_VERSION_CHECK.equals(action)) {
            checkVersion();
        } else if (MPlusConstants.ACTION_TOKEN_PREPARE.equals(action)) {
            // The token is null when prepareToken could not obtain one; it is stored as received,
            // and the web screen opens either way.
            String token = intent.getStringExtra(MPlusConstants.PARAM_TOKEN_PREPARE_COMPLETE_STR);
            MPlusPreferenceUtil.getInstance(activity.getApplicationContext()).setDeviceToken(token);

            // push로 저장된 시작 URL이 있으면 그 URL을, 없으면 시작 페이지를 연다.
            Intent browsingIntent = MPlusIntentUtil.getDefaultBrowsingIntent(activity, MPlusWebActivity.class, AddrUtil.getStartPage());
            activity.startActivity(browsingIntent);
            activity.finish();
        }
    }

    /**
     * 서버 버전 확인. 새 버전이면 버전업 팝업, 오류면 오류 다이얼로그, 아니면 토큰 준비.
     */
    private void checkVersion() {
        String versionPage = MPlusConstants.SERVICE_URL + MPlusConstants.SERVICE_VERSION_ADDR;
        new MPlusVersionCheckTask(activity, versionPage, MPlusConstants.VERSION_CHECK_APP_NAME) {
            @Override
            protected void onPostExecute(Object result) {
                // The task result picks the branch. A JSONObject means a newer version exists, so
                // the version-up popup is opened with this package's market URL. An Exception
                // shows its message in an error dialog. Anything else, null for example, continues
                // to token preparation.
                if (result instanceof JSONObject) {
                    Intent intent = new Intent(activity, MPlusNotifyPopupActivity.class);
                    intent.setAction(MPlusConstants.ACTION_VERSION_UP);
                    intent.putExtra(MPlusConstants.PARAM_VERSION_UP_MARKET_URL, "market://details?id=" + activity.getPackageName());
                    activity.startActivity(intent);
                    activity.finish();
                } else if (result instanceof Exception) {
                    // Only the dialog's OK button finishes the activity, so the loading screen
                    // stays open behind the dialog until the user confirms.
                    MPlusDialog.getOKDialog(activity, activity.getString(R.string.title_error), ((Exception) result).getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    }).show();
                } else {
                    prepareToken();
                }
            }
        }.execute();
    }

    /**
     * device token을 background에서 받아 ACTION_TOKEN_PREPARE로 알린다. 실패해도 웹 화면은 연다.
     */
    private void prepareToken() {
        final Context appContext = activity.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread. An IOException is logged and turned into a null token,
                // so the flow still reaches the broadcast and the web screen.
                try {
                    return MPlusGCMUtil.getDeviceToken(appContext);
                } catch (IOException e) {
                    MPlusLogUtil.ERROR(LoadingStepReceiver.class, "토큰 준비 실패", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // The intent is sent through LocalBroadcastManager, so only receivers registered
                // there for ACTION_TOKEN_PREPARE get the token; this receiver continues the flow
                // only if it is one of them.
                Intent intent = new Intent(MPlusConstants.ACTION_TOKEN_PREPARE);
                intent.putExtra(MPlusConstants.PARAM_TOKEN_PREPARE_COMPLETE_STR, token);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }.execute();
    }
}
