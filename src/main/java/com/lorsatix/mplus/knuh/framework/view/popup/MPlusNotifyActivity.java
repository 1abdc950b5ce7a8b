/*
 * Base activity for a notification popup that can appear over the lock screen. It inflates a
 * layout, finds views by resource name and titles the popup with the app name. onCreate runs
 * beforeProcessAction and then processAction once. Later intents delivered to a running instance
 * go straight to processAction through onNewIntent and skip beforeProcessAction. Helpers let
 * subclasses fetch the yes/no buttons and text view, and shrink the button row to one centred
 * button.
 */
package com.lorsatix.mplus.knuh.framework.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusResourceUtil;

public abstract class MPlusNotifyActivity extends Activity {
	
	/**
	 * Works only after onCreate has set the content view, because the image view is looked up in
	 * that layout.
	 */
	public void setIconImage(int icoId){
		int id = MPlusResourceUtil.getIdByName(this, "mfNotifyPopupImageView");
		ImageView iv = (ImageView)this.findViewById(id);
		iv.setImageResource(icoId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MPlusResourceUtil.getLayoutIdByName(this, "mf_activity_notify_popup"));
		MPlusLogUtil.DEBUG(getClass(), "onCreate... ");
		TextView titleTV = (TextView) this.findViewById(MPlusResourceUtil.getIdByName(this, "mfNotifyPopupTitle"));
		titleTV.setText(MPlusResourceUtil.getStringByName(this, "app_name"));

		Intent intent = this.getIntent();
		// Closes the popup at once when no intent is available, so neither subclass hook runs.
		if(intent==null){
			this.finish();
		} else {
			/**************************************************************************
			 * FLAG_SHOW_WHEN_LOCKED : 잠금 화면이 켜있는 상태에서도 팝업창이 보이게끔 함
			 * FLAG_DISMISS_KEYGUARD: 보안을 제거 하는데 사용되어 잠금 화면을 건너 뜀
			 * FLAG_TURN_SCREEN_ON : 윈도우 실행 시, 화면을 강제로 켬
			 **************************************************************************/
			this.getWindow()
				.addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					);
			this.beforeProcessAction();
        	this.processAction(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The stored intent is not replaced, so getIntent() still returns the first intent; only
		// this argument carries the new data.
		processAction(intent);
	}
	
	protected abstract void beforeProcessAction();
	protected abstract  void processAction(Intent intent);
	
	protected Button getYesButton() {
		int id = MPlusResourceUtil.getIdByName(this, "mfNotifyPopupYesBtn");
		return (Button)this.findViewById(id);
	}
	
	protected Button getNoButton() {
		int id = MPlusResourceUtil.getIdByName(this, "mfNotifyPopupNoBtn");
		return (Button)this.findViewById(id);
	}
	
	protected TextView getTextView() {
		int id = MPlusResourceUtil.getIdByName(this, "mfNotifyPopupTv");
		return (TextView)this.findViewById(id);
	}
	
	/**
	 * [YES] 버튼 하나 만 나오게 함
	 */
	protected void setViewOnlyYesButton() {
		Button button = this.getYesButton();
		// The cast requires the button's parent to be a LinearLayout. WRAP_CONTENT, zero side
		// margins and horizontal centring put the single button in the middle instead of keeping
		// its previous width.
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)button.getLayoutParams();
		layout.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		layout.gravity = Gravity.CENTER_HORIZONTAL;
		layout.leftMargin = 0;
		layout.rightMargin = 0;
		button.setLayoutParams(layout);
		this.getNoButton().setVisibility(View.GONE);
	}
	
	
	/**
	 * [NO] 버튼 하나 만 나오게 함
	 */
	protected void setViewOnlyNoButton() {
		// Mirror of setViewOnlyYesButton. GONE hides YES so it takes no space, and NO gets the
		// same centred wrap-content layout.
		this.getYesButton().setVisibility(View.GONE);
		Button button = this.getNoButton();
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)button.getLayoutParams();
		layout.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		layout.gravity = Gravity.CENTER_HORIZONTAL;
		layout.leftMargin = 0;
		layout.rightMargin = 0;
		button.setLayoutParams(layout);
	}

}
