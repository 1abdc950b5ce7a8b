/*
 * Reports the end of an eform viewer run to the web page by loading a callback string into the web
 * view. ERROR_EXIT sends {"result":{"resultCode":100}}, EXIT sends resultCode 200, and any other
 * code sends nothing.
 */
package com.lorsatix.mplus.knuh.consent;

import android.webkit.WebView;

import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;

import kr.co.welnonor.eform.event.ExitEventArgs;
import kr.co.welnonor.eform.event.IEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * eform viewer종료 handler
 */
class EFormExitHandler implements IEventHandler<ExitEventArgs> {

    /** web view */
    private final WebView webView;

    /** callback function 이름 */
    private String callbackFunction;

    /**
     * 생성자
     */
    public EFormExitHandler(WebView webView, String callbackFunction) {
        this.webView = webView;
        // The callback function name comes from the message value map in
        // ConsentFacade.startConsent and is used unchanged for both exit outcomes.
        this.callbackFunction = callbackFunction;
    }

    @Override
    public void eventReceived(Object sender, ExitEventArgs e) {
        JSONObject result = new JSONObject();
        JSONObject resultCode = new JSONObject();

        switch (e.getResultCode()) {
            case ERROR_EXIT:
                // 비정상 처리
                try {
                    // If building the JSON fails, the exception is only printed, and the callback
                    // still runs with whatever result holds by then.
                    resultCode.put("resultCode", 100);
                    result.put("result", resultCode);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The viewer's error message is only logged; the page receives nothing but
                // resultCode 100.
                String errorMessage = e.getErrorMessage();

                MPlusLogUtil.DEBUG(this.getClass(), "비정상 종료:" + errorMessage);

                // 콜백함수 호출
                webView.loadUrl(MPlusStringUtil.getCallbackFnString(callbackFunction, result.toString()));
                break;

            case EXIT:
                try {
                    resultCode.put("resultCode", 200);
                    result.put("result", resultCode);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // 콜백함수 호출
                webView.loadUrl(MPlusStringUtil.getCallbackFnString(callbackFunction, result.toString()));

                MPlusLogUtil.DEBUG(this.getClass(), "정상 종료");
                break;

            // Any other result code ends the viewer without calling back, so the page gets no
            // result.
            default:
                break;
        }
    }
}
