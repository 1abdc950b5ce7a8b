/*
 * Carries out one JSON message from the web page as a Runnable. run parses jsonStr with
 * MessageParser and drops the message after logging if parsing fails; otherwise it routes by
 * message type and then by function. A few commands are handled here directly: opening the system
 * browser, answering the token request, setting orientation, logout, and clearing the token on
 * exit. The rest go to abstract hooks that subclasses implement against the same activity and
 * webView. WebView and activity calls belong on the UI thread, so run should be executed there.
 */
package com.lorsatix.mplus.knuh.framework.processor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_VALUE_KEY;
import com.lorsatix.mplus.knuh.framework.processor.msg.Message;
import com.lorsatix.mplus.knuh.framework.processor.msg.MessageParser;
import com.lorsatix.mplus.knuh.framework.util.MPlusIntentUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusPreferenceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;

import java.util.Map;

import org.json.JSONException;

import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.CERT_TYPE;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_SCREEN_ORIENTATION_PORTRAIT;

public abstract class MPlusMessageProcessor implements Runnable {

    /**
     * Fixed at construction; each instance handles exactly one message string.
     */
    protected final Activity activity;
    protected final WebView webView;
    protected final String jsonStr;

    public MPlusMessageProcessor(Activity activity, WebView webView, String jsonStr) {
        this.activity = activity;
        this.webView = webView;
        this.jsonStr = jsonStr;
    }

    @Override
    public void run() {

        Message message;
        try {
            // convert throws for malformed JSON, an unknown type or function, or a missing or
            // empty required value; each case is only logged with the raw text, and the page gets
            // no reply.
            message = MessageParser.convert(this.jsonStr);
        } catch (JSONException e) {
            MPlusLogUtil.ERROR(getClass(), this.jsonStr, e);
            return;
        }

        // The parser only produces ERROR or COMMAND, so default is reached only if a new type gets
        // no branch here.
        switch (message.getType()) {

            case ERROR:

                this.processError(message);
                break;

            case COMMAND:

                this.processCommand(message);
                break;

            default:

                MPlusLogUtil.ERROR(getClass(), "invalid message type : "
                        + message.getType());
                break;
        }

    }

    private void processError(Message msg) {
        // Error messages are only logged; the map holds the page's errorMsg.
        MPlusLogUtil.ERROR(getClass(), msg.getValueMap().toString());
    }

    private void processCommand(Message msg) {
        MPlusLogUtil.DEBUG(getClass(), msg.toString());

        // getFunction is never null for COMMAND messages because the parser rejects unknown
        // function names; error messages never reach this switch.
        switch (msg.getFunction()) {
            case BROWSING: {
                this.processBrowsing(msg);
                break;
            }
            case SYSTEM_BROWSING: {
                String key = MSG_VALUE_KEY.BROWSING_URL.toString();
                // The parser has already checked that url is non-empty whenever the message
                // carried a value object.
                String url = msg.getValueMap().get(key);
                Intent intent = MPlusIntentUtil.getSystemBrowsingIntent(url);
                activity.startActivity(intent);
                break;
            }
            case POPUP: {
                this.processAuthPopupBrowsing(msg);
                break;
            }
            case TOKEN: {
                MPlusPreferenceUtil preferenceUtil = MPlusPreferenceUtil.getInstance(this.activity);
                String deviceToken = preferenceUtil.getDeviceToken();
                if (MPlusStringUtil.isEmpty(deviceToken)) {
                }

                Map<String, String> map = msg.getValueMap();
                // Sends the stored device token and CERT_TYPE back through the callback name the
                // page supplied; the token is read again here rather than reusing deviceToken.
                String script = MPlusStringUtil.getCallbackFnString(
                        map.get(MSG_VALUE_KEY.CALLBACK_FN.toString()),
                        preferenceUtil.getDeviceToken(), CERT_TYPE);
                MPlusLogUtil.DEBUG(getClass(), script);
                webView.loadUrl(script);
                break;
            }
            case SCREEN: {
                //세로/가로 모드 고정
                Map<String, String> map = msg.getValueMap();
                String orientation = map.get(MSG_VALUE_KEY.ORIENTATION.toString());
                // Only the exact string "portrait" locks portrait: "Portrait", "landscape" or a
                // missing key all lock landscape.
                if (MSG_SCREEN_ORIENTATION_PORTRAIT.equals(orientation)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            }
            case POPUP_BROWSING: {
                this.processExtraPopupBrowsing(msg);
                break;
            }
            case VERSION: {
                this.processVersion(msg);
                break;
            }
            case CONSENT: {
                this.processConsentReq(msg);
                break;
            }
            case CONSENT_SIGN: {
                this.processConsentSignReq(msg);
                break;
            }
            case LOGOUT: {
                // Logout clears everything held by the SignWrapper instance and sends nothing back
                // to the page.
                SignWrapper.getInstance().deleteAll();
                break;
            }
            case EXIT: {
                MPlusPreferenceUtil preferenceUtil = MPlusPreferenceUtil.getInstance(activity.getApplicationContext());
                // The stored token is cleared before processAppExit runs, so it is already gone
                // when the subclass handles the exit.
                preferenceUtil.setDeviceToken(null);
                this.processAppExit(msg);
                break;
            }
            default: {
                // Every current MSG_FUNCTION_TYPE has a case, so this only logs values that have
                // no branch.
                MPlusLogUtil.ERROR(getClass(), "invalid function type : "
                        + msg.getFunction());
            }
        }

    }

    protected abstract void processBrowsing(Message message);

    protected abstract void processVersion(Message message);

    protected abstract void processAppExit(Message message);

    /**
     * Called for POPUP_BROWSING, while processAuthPopupBrowsing below is called for POPUP.
     */
    protected abstract void processExtraPopupBrowsing(Message message);

    protected abstract void processAuthPopupBrowsing(Message message);

    /**
     * When built by MessageParser, the message is a ConsentMessage carrying userId and the
     * parameter maps.
     */
    protected abstract void processConsentReq(Message message);

    /**
     * When built by MessageParser, the message is a ConsentSignMessage carrying userId and the
     * sign parameter maps.
     */
    protected abstract void processConsentSignReq(Message message);

}
