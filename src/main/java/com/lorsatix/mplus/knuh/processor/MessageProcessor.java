/*
 * Handles app-specific commands that a web page sends to the native side: opening URLs in separate
 * browsing activities, exiting the app, reporting the version, and starting consent forms and
 * their e-signatures. Results go back to the page by loading a JavaScript callback in the WebView,
 * and the function name comes from the message. A sign request first checks whether the user's
 * certificate is already available. If it is not, a password dialog unlocks it, and the same
 * background batch sign then runs and returns a JSON result with a code and an error message.
 */
package com.lorsatix.mplus.knuh.processor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorsatix.mplus.knuh.MPlusApplication;
import com.lorsatix.mplus.knuh.consent.ConsentFacade;
import com.lorsatix.mplus.knuh.consent.sign.BatchSignTask;
import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.processor.MPlusMessageProcessor;
import com.lorsatix.mplus.knuh.framework.processor.msg.ConsentMessage;
import com.lorsatix.mplus.knuh.framework.processor.msg.ConsentSignMessage;
import com.lorsatix.mplus.knuh.framework.processor.msg.Message;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;
import com.lorsatix.mplus.knuh.framework.view.dialog.MPlusDialog;
import com.lorsatix.mplus.knuh.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹으로부터 들어온 메시지를 해석하고, 실제 로직을 수행한다.
 * 여기서는 앱에 따른 부가적인 부분만 수행
 */
public class MessageProcessor extends MPlusMessageProcessor {
	
	/**
	 * Created once per processor from the same activity and WebView, and used only for consent
	 * requests.
	 */
	private ConsentFacade consentFacade;
	
	public MessageProcessor(Activity activity, WebView webView, String messageString) {
		super(activity, webView, messageString);
		this.consentFacade = new ConsentFacade(activity, webView);
	}
	
	/*========================================================================================
	 =									Override	
	 ========================================================================================*/
	protected void processBrowsing(Message message){
		// A message without the BROWSING_URL key gives a null url, which is passed on to
		// IntentUtil unchanged.
		String key = MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString();
		String url = message.getValueMap().get(key);
		
		Intent intent = IntentUtil.getBrowsingIntent(activity, url);
		activity.startActivity(intent);
	}
	
	protected void processAuthPopupBrowsing(Message message){
		String key = MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString();
		String url = message.getValueMap().get(key);
		
		Intent intent = IntentUtil.getAuthPopupBrowsingIntent(activity, url);
		activity.startActivity(intent);
	}
	
	protected void processAppExit(Message message){
		// The application is fetched first so it can still launch the home intent after the
		// activity finishes. The WebView's cache, including disk files, and its back history are
		// cleared before the task is sent to the background.
		MPlusApplication app = (MPlusApplication)activity.getApplication();
		webView.clearCache(true);
		webView.clearHistory();
    	activity.moveTaskToBack(true);
		activity.finish();
		app.startActivity(IntentUtil.getHomeIntent());
	}
	
	protected void processVersion(Message message){
		String callBackName = message.getValueMap().get(MPlusFrameworkConstants.MSG_VALUE_KEY.CALLBACK_FN.toString());
		
		// Builds a string such as "V1.2.3R-29": the versionName after V, then D in debug mode or R
		// otherwise, then a dash and the SDK level. If the package lookup throws, only "-29" is
		// sent.
		StringBuilder builder = new StringBuilder();
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
 			builder.append("V").append(info.versionName);
 			if(MPlusFrameworkConstants.DEBUG_MODE){
 				builder.append("D");
 			}else{
 				builder.append("R");
 			}
		} catch (Exception e) {
		}
		builder.append("-").append(Build.VERSION.SDK_INT);
		
		String script = MPlusStringUtil.getCallbackFnString(callBackName, builder.toString());
		webView.loadUrl(script);
	}
	
	protected void processExtraPopupBrowsing(Message message){
		String url = message.getValueMap().get(MPlusFrameworkConstants.MSG_VALUE_KEY.BROWSING_URL.toString());
		Intent intent = IntentUtil.getExtraPopupBrowsingIntent(activity, url);
		activity.startActivity(intent);
	}

	/*========================================================================================
	 =									Consent	
	 ========================================================================================*/

	@Override
	protected void processConsentReq(Message message) {
		
		MPlusLogUtil.DEBUG(getClass(), "동의서띄우기 메시지 받음: " + message);
		
		// A message of any other type is ignored, and no callback is sent.
		if(message instanceof ConsentMessage){

			ConsentMessage consentMsg = (ConsentMessage) message;

			consentFacade.startConsent(consentMsg);
			
		}
			
		
	}

	@Override
	protected void processConsentSignReq(Message message) {
		
		MPlusLogUtil.DEBUG(getClass(), "동의서 전자서명 요청 받음: " + message);
		if(message instanceof ConsentSignMessage){
			final ConsentSignMessage signMessage = (ConsentSignMessage) message;
			final String userId = signMessage.getUserId();
			// If the certificate for userId is already available, signing starts at once;
			// otherwise the user is asked for the certificate password first.
			if(SignWrapper.getInstance().isCertificate(userId)){
				startBatchSign(signMessage);
			}else{
				this.startCertificate(signMessage, activity, userId);
			}
		}
	}
	
	private void startCertificate(final ConsentSignMessage signMessage, final Context context, final String userId){

    	// A masked text field that becomes the dialog body through setView below.
    	final EditText passwordEdit = new EditText(context);
    	passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	
    	DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordEdit.getText().toString();
				MPlusLogUtil.DEBUG(getClass(), "비밀번호 입력 확인");
				try {
					// A wrong password or an exception shows an OK dialog and stops there, so the
					// page gets no callback on either path.
					if(SignWrapper.getInstance().certificate(context, userId, password)){
						startBatchSign(signMessage);
					} else {
						AlertDialog alertDialog = MPlusDialog.getOKDialog(context, "인증서 입력-" + userId, "인증서 암호가 올바르지 않습니다.", null);
						alertDialog.show();
					}
				} catch (Exception e) {	
					e.printStackTrace();
					// The exception's message becomes the dialog text and may be null.
					AlertDialog alertDialog = MPlusDialog.getOKDialog(context, "인증서 입력-" + userId, e.getMessage(), null);
					alertDialog.show();
				}
			}  
    	};
    	// Cancel must be non-null so that createDialog adds the negative button. It only lets the
    	// dialog close and leaves the page without a callback.
    	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};
    	AlertDialog dialog = MPlusDialog.getPasswordInputDialog(context, "인증서 입력-" + userId, "인증서 암호를 입력하세요", okListener, cancelListener);
    	// The field is attached after the dialog is created but before show(), which AlertDialog
    	// still accepts.
    	dialog.setView(passwordEdit);
    	dialog.show();
    }

	/**
	 * Signs in the background and calls the page back when done, so the UI thread never waits for
	 * the key server or the consent server. An exception in the task is called back as its message.
	 */
	private void startBatchSign(final ConsentSignMessage signMessage) {
		new BatchSignTask(signMessage) {
			// Reported when the task returns false without throwing. A caught exception replaces
			// it with e.toString(), which includes the class name.
			private String errorMsg = "일괄인증에 실패 했습니다.";

			@Override
			protected Boolean doInBackground(Void... voids) {
				try {
					return super.doInBackground(voids);
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.toString();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				// Runs on the UI thread, so the WebView can be used here. Success reports a null
				// message, and failure reports errorMsg.
				callbackSignData(signMessage, isSuccess, isSuccess ? null : errorMsg);
			}
		}.execute();
	}

	private void callbackSignData(Message message, boolean isSuccess, String errorMsg) {
		String callbackFunction = message.getValueMap().get(MPlusFrameworkConstants.MSG_VALUE_KEY.CALLBACK_FN.toString());
		
		JSONObject jsonObject = new JSONObject();
		JSONObject codeJSON = new JSONObject();
		try {
			// Produces, for example, {"result":{"resultCode":400,"errorMsg":"..."}}. On success
			// errorMsg is null, and JSONObject.put with a null value removes the key, so only
			// resultCode 200 remains.
			codeJSON.put("resultCode", isSuccess ? 200 : 400);
			codeJSON.put("errorMsg", errorMsg);
			jsonObject.put("result", codeJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		webView.loadUrl(MPlusStringUtil.getCallbackFnString(callbackFunction, jsonObject.toString()));
	}
}
