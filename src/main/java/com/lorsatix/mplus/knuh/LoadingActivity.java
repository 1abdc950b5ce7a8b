/*
 * Startup screen that sends the app's version-check broadcast once the device passes its network
 * checks, two seconds after each start. onStart copies the stored recent domain into the shared
 * MPlusConstants.SERVICE_URL, registers a LoadingStepReceiver for the token-prepare and
 * version-check actions, and records in preferences the start page taken from a push intent.
 * loadingStep1 then checks that the device is online, that Google Play services are available, and
 * whether it is on one of the listed Wi-Fi networks. onStop cancels a pending step and unregisters
 * the receiver that onStart registered, so each registration is paired with one removal.
 */
package com.lorsatix.mplus.knuh;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.lorsatix.mplus.knuh.framework.util.MPlusDeviceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusGCMUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusPreferenceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;
import com.lorsatix.mplus.knuh.framework.view.dialog.MPlusDialog;
import com.lorsatix.mplus.knuh.receiver.LoadingStepReceiver;
import com.lorsatix.mplus.knuh.util.IntentUtil;

public class LoadingActivity extends Activity {

	// ------------------------------------------------------------
	private LoadingStepReceiver loadingReceiver;
	/**
	 * Created when the activity is built, so it uses the main looper and posted steps run on the
	 * main thread.
	 */
	private final Handler timer = new Handler();
	// ------------------------------------------------------------

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		MPlusLogUtil.DEBUG(getClass(), "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();

		final MPlusPreferenceUtil preference = MPlusPreferenceUtil.getInstance(getApplicationContext());

		// The current SERVICE_URL is passed in, and the returned domain overwrites the shared
		// static field, so any code that reads it later uses this value.
		String recentDomain = preference.getRecentDomain(MPlusConstants.SERVICE_URL);
		MPlusConstants.SERVICE_URL = recentDomain;

		// Created once per activity instance and reused on later starts, so onStop always
		// unregisters the same object that onStart registered.
		if (loadingReceiver == null) {
			loadingReceiver = new LoadingStepReceiver(this);
		}
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(MPlusConstants.ACTION_TOKEN_PREPARE);
			filter.addAction(MPlusConstants.ACTION_VERSION_CHECK);
			localBroadcastManager.registerReceiver(loadingReceiver, filter);
		}

		// A null intent or a non-push action clears the start page to "". A push with a URL stores
		// that URL.
		final Intent intent = getIntent();
		if (intent == null) {
			preference.setStartPage("");
		}
		else {
			final String action = intent.getAction();

			if (MPlusConstants.ACTION_PUSH.equals(action)) {
				String startUrl = intent.getStringExtra(MPlusConstants.PARAM_START_URL);

				// A push without a URL leaves the previously stored start page unchanged instead
				// of clearing it.
				if (!MPlusStringUtil.isEmpty(startUrl)) {
					preference.setStartPage(startUrl);
				}
			} else {
				preference.setStartPage("");
				MPlusLogUtil.DEBUG(getClass(), "index.page로 가야할 운명임");
			}
		}

		// loadingStep1 runs on the main thread 2000 ms after each onStart, so it runs again on
		// every return to the foreground. onStop cancels a wait that has not ended.
		timer.postDelayed(new Runnable() {
			public void run() {
				loadingStep1();
			}
		}, 2000);

	}

	@Override
	protected void onStop() {
		super.onStop();
		MPlusLogUtil.DEBUG(getClass(), "onStop");
		// A null token removes every pending callback, so a step posted less than 2000 ms before
		// stopping never runs.
		timer.removeCallbacksAndMessages(null);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(loadingReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MPlusLogUtil.DEBUG(getClass(), "onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep returning the launch intent, and the next onStart
		// would ignore the action and URL of a newer push.
		setIntent(intent);
	}

	/**
	 * 푸시 토큰 준비 User 확인, 버전 확인 step1 : 네트워크 연결 확인. : 푸시 준비(토큰 준비) : 버전 확인 시작.
	 */
	private void loadingStep1() {
		boolean checkNetwork = MPlusDeviceUtil.getInstance().isOnline(getApplicationContext());
		// 네트워크 연결 확인.
		if (checkNetwork) {
			MPlusLogUtil.DEBUG(getClass(), "네트워크확인완료");

			String errorMsg = getString(R.string.error_google_play);
			// If the services are missing, the dialog opens their store page and finishes the
			// activity, and no version check is sent.
			boolean result = MPlusGCMUtil.isGooglePlayServiceAvailable(this, errorMsg);
			if (!result) {
				MPlusDialog.getOKDialog(this, getString(R.string.title_error), getString(R.string.error_google_play), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = IntentUtil.getOpenMarketIntent("market://details?id=com.google.android.gms");
						startActivity(intent);
						finish();
					}
				}).show();
				return;
			}

			final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			boolean isSuccess = false;
			// Each SSID is followed by ", ", so two entries give "a, b, " with the quotes stored
			// in the constants. This text is used only in the log and in the dialog.
			StringBuilder wifiList = new StringBuilder();
			for (String ssid : MPlusConstants.WIFI_SSID_LIST) {
				wifiList.append(ssid).append(", ");
			}

			// Stops at the first network that matches. With an empty list isSuccess stays false
			// and the dialog is shown.
			for (String ssid : MPlusConstants.WIFI_SSID_LIST) {
				isSuccess = MPlusDeviceUtil.getInstance().checkWIFI(this, ssid);
				if (isSuccess) {
					break;
				}
			}

			// Both branches send the version-check broadcast. When the device is not on a listed
			// network, it is sent only after the user confirms the dialog.
			if (isSuccess) {
				localBroadcastManager.sendBroadcast(IntentUtil.getVersionCheckIntent());
				MPlusLogUtil.DEBUG(getClass(), "WIFI 연결확인완료");
			}
			else {
				MPlusLogUtil.DEBUG(getClass(), wifiList + "WIFI에 연결해야함.");
				MPlusDialog.getOKDialog(this, "Wi-Fi 설정확인", "Wi-Fi 설정이 '" + wifiList + "'으로 설정되어 있는지 확인 바랍니다.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						localBroadcastManager.sendBroadcast(IntentUtil.getVersionCheckIntent());
						dialog.dismiss();
					}
				}).show();
			}
		} else {
			MPlusLogUtil.DEBUG(getClass(), "네트워크가 켜지지 않아서 켜러 가야함.");
			// When offline, confirming the dialog opens the settings screen and finishes the
			// activity, so loading does not continue.
			MPlusDialog.getOKDialog(this, getString(R.string.title_error), getString(R.string.error_network), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = IntentUtil.getSettingIntent();
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
			}).show();
		}
	}
}
