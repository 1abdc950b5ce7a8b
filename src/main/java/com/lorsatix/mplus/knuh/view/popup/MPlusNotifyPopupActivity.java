/*
 * Shows a small notification popup whose message and buttons depend on the action of the incoming
 * intent. processAction first binds the no-button to close the popup, then picks one of the
 * process methods by action. Each of those methods fills the parent's text view and attaches one
 * of the inner listeners to the yes-button. The listeners are inner classes, so they call this
 * activity's finish, getApplication and getApplicationContext directly. An unknown action is only
 * logged, and an empty action skips all handling, leaving just the close listener and icon in
 * place.
 */
package com.lorsatix.mplus.knuh.view.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsatix.mplus.knuh.MPlusApplication;
import com.lorsatix.mplus.knuh.R;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusServiceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;
import com.lorsatix.mplus.knuh.framework.view.popup.MPlusNotifyActivity;
import com.lorsatix.mplus.knuh.util.AddrUtil;
import com.lorsatix.mplus.knuh.util.IntentUtil;

public class MPlusNotifyPopupActivity extends MPlusNotifyActivity{

    /**
     * The icon is set without reading the intent, so every action shows the same launcher icon.
     */
    @Override
    protected void beforeProcessAction() {
        super.setIconImage(R.mipmap.ic_launcher);
    }

    @Override
    protected void processAction(Intent intent) {
        // Bound before the switch so that every branch, including unknown or empty actions, can
        // still be dismissed through the no-button.
        super.getNoButton().setOnClickListener(new CloseButtonListener());
        final String	action	= intent.getAction();

        // The extras are read without a null check, so every handled action expects the intent to
        // carry a bundle.
        Bundle bundle = intent.getExtras();
        if(!MPlusStringUtil.isEmpty(action)){
            switch(action){
                case "MCARE_ACTION_ALERT" :
                    // The alert text is shown as received, with no fallback when the extra is
                    // absent.
                    String text = bundle.getString("PARAM_ALERT_TEXT");
                    processEmpty(text);
                    break;

                case "MCARE_ACTION_PUSH" :
                    String title = bundle.getString("title");
                    processPushMessage(title);
                    break;
                case "MCARE_ACTION_VERSION_UP" :
                    String url = bundle.getString("PARAM_VERSION_UP_MARKET_URL");
                    // With an empty or missing market url nothing is set up beyond the close
                    // listener; the value is only logged.
                    if(!MPlusStringUtil.isEmpty(url)){
                        processVersionUp(url);
                    }else{
                        MPlusLogUtil.ERROR(this.getClass(), "url = " + url);
                    }
                    break;
                case "MCARE_ACTION_APP_KILL" :
                    String appKillText = bundle.getString("PARAM_APP_KILL_TEXT");
                    processAppKill(appKillText);
                    break;

                case "MPLUS_ACTION_INSTALL_PACKAGE":
                    String packageName = bundle.getString("MPLUS_PARAM_INSTALL_PACKAGE_NAME");
                    String marketUrl = bundle.getString("MPLUS_PARAM_INSTALL_PACKAGE_URL");

                    // The package name is formatted into the install_package string resource; a
                    // missing name is formatted as the text "null".
                    String message = getString(R.string.install_package, packageName);
                    processInstallPackage(message, marketUrl);
                    break;


                default :
                    // Unrecognised actions only produce a log line and keep the popup as the
                    // parent laid it out.
                    MPlusLogUtil.ERROR(this.getClass(), "action : "+action);
                    break;
            }

        }

    }

    /**
     * 버전 업 관련 화면
     */
    private void processVersionUp(String url) {
        // The message comes from a resource, not from the intent; the parent is switched to its
        // yes-only layout, and the yes-button is relabelled to install and wired to open the url.
        TextView messageText = super.getTextView();
        messageText.setText(getString(R.string.info_new_version));
        super.setViewOnlyYesButton();
        Button yesBtn = super.getYesButton();
        yesBtn.setOnClickListener(new PackageInstallButtonListener(url));
        yesBtn.setText(getString(R.string.install_button_str));
    }

    /**
     * 받은 메시지 그대로 보여주는 화면
     */
    private void processEmpty(String text) {
        // Uses the no-only layout, so the close listener bound in processAction is the only way
        // out.
        TextView messageText = super.getTextView();
        messageText.setText(text);
        super.setViewOnlyNoButton();
    }

    /**
     * 일반 푸시에 대한 메시지를 보여주는 화면
     */
    private void processPushMessage(String title) {
        // Button visibility is left as the parent set it, and the yes-button keeps its default
        // label while opening the helper page.
        TextView messageText = super.getTextView();
        messageText.setText(title);
        Button yesBtn = super.getYesButton();
        HelperButtonClickListener listener = new HelperButtonClickListener();
        yesBtn.setOnClickListener(listener);
    }

    private void processAppKill(String appKillText) {
        // The yes-only layout and the OK label make the kill listener the single action offered to
        // the user.
        TextView messageText = super.getTextView();
        messageText.setText(appKillText);
        super.setViewOnlyYesButton();
        Button yesBtn = super.getYesButton();
        yesBtn.setOnClickListener(new AppKillButtonClickListener());
        yesBtn.setText(getString(R.string.mf_ok_button_str));
    }

    private void processInstallPackage(String message, String marketUrl) {
        // Unlike processVersionUp, the layout is not switched and the url is not checked here, so
        // the url must be non-null by click time.
        TextView messageText = super.getTextView();
        messageText.setText(message);
        Button yesBtn = super.getYesButton();

        yesBtn.setOnClickListener(new PackageInstallButtonListener(marketUrl));
        yesBtn.setText(getString(R.string.install_button_str));
    }

    /**
     * Ends the whole app: the task goes to the background and the popup finishes, the home screen
     * is launched through the application object, and only then is the current process killed.
     */
    class AppKillButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            moveTaskToBack(true);
            finish();

            MPlusApplication app = (MPlusApplication) getApplication();
            app.startActivity(IntentUtil.getHomeIntent());

            // Killing our own pid stops all code after this point, so every step that must still
            // run is placed above it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * 팝업화면을 닫는 스탠다드한 리스너
     */
    class CloseButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 패키지설치 버튼에 쓰이는 리스너
     */
    class PackageInstallButtonListener implements View.OnClickListener {
        /**
         * Captured at construction; must be non-null, because onClick calls startsWith on it.
         */
        private final String targetUrl;

        public PackageInstallButtonListener(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        @Override
        public void onClick(View v) {
            Context context = getApplicationContext();
            Intent intent = null;
            if (targetUrl.startsWith("market")) {
                intent = IntentUtil.getOpenMarketIntent(targetUrl);
            } else {
                intent = IntentUtil.getSystemBrowsingIntent(targetUrl);
            }
            // Started from the application context, so the popup itself stays open after the
            // click.
            context.startActivity(intent);
        }

    }

    /**
     * 돕기 버튼에 쓰이는 리스너
     */
    class HelperButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Context context = getApplicationContext();
            // Reopens the app with the push action and the helper page address, then clears every
            // notification of the app and closes the popup.
            Intent intent = IntentUtil.getStartApp(context, "MCARE_ACTION_PUSH", AddrUtil.getHelperPage());
            context.startActivity(intent);

            MPlusServiceUtil.cancelAllNotification(context);

            finish();
        }
    }

    /**
     * 웰컴 이벤트 버튼에 쓰이는 리스너
     */
    class WelcomeButtonClickListener implements View.OnClickListener {
        private final String event;

        public WelcomeButtonClickListener(String event) {
            this.event = event;
        }

        @Override
        public void onClick(View v) {
            Context context = getApplicationContext();
            Intent intent = IntentUtil.getBrowsingIntent(context, AddrUtil.getNotifyEventPage() + "?event=" + event);
            // NEW_TASK is needed because the start goes through the application context rather
            // than an activity; CLEAR_TOP reuses an existing instance of the target and drops the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            MPlusServiceUtil.cancelAllNotification(context);

            finish();
        }
    }

}
