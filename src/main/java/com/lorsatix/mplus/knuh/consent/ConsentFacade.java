/*
 * Builds an FOS markup string from a ConsentMessage and opens the eform viewer with it.
 * startConsent first registers an exit handler that calls back into the web view and a save
 * handler that receives the message and device UUID, then sets a fresh run option, and only then
 * builds the FOS and starts the viewer, so every setting applies to that run. createFOS puts
 * together a page template, the global parameters and one form entry per form map.
 * createParamString, escapeXml and escapeCData keep map keys and values from breaking the markup.
 */
package com.lorsatix.mplus.knuh.consent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorsatix.mplus.knuh.consent.sign.SignWrapper;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;
import com.lorsatix.mplus.knuh.framework.processor.msg.ConsentMessage;
import com.lorsatix.mplus.knuh.framework.util.MPlusDeviceUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;
import com.lorsatix.mplus.knuh.framework.view.dialog.MPlusDialog;

import java.util.List;
import java.util.Map;

import kr.co.welnonor.eform.EFormToolkit;
import kr.co.welnonor.eform.information.RunOption;
import kr.co.welnonor.eform.type.enumtype.LogLevel;
import kr.co.welnonor.eform.type.enumtype.Position;
import kr.co.welnonor.eform.type.enumtype.ScreenOrientation;

/**
 * 동의서 FOS 문자열을 생성하고 동의서 화면을 시작하는 클래스입니다.
 */
public class ConsentFacade {

    /** eform toolkit */
    private EFormToolkit toolkit;

    /** web view */
    private final WebView webView;

    /**
     * \uc0dd\uc131\uc790.
     *
     * @param context
     * @param view
     */
    public ConsentFacade(Context context, WebView view) {
        // One toolkit serves the facade for its whole life; each startConsent call replaces its
        // handlers and run option before starting the viewer.
        toolkit = new EFormToolkit(context);

        // The web view supplies the context for the device UUID lookup and is the target of the
        // exit handler's callback.
        this.webView = view;
    }

    /**
     * eform toolkit runoption \uc0dd\uc131
     *
     * @return
     */
    private RunOption createRunOption() {
        // A new option object is built on every start, so settings never carry over between runs.
        RunOption runOption = new RunOption();
        runOption.setScreenOrientation(ScreenOrientation.Sensor);
        runOption.setFirstPageLoad(true);
        runOption.setUseCaching(false);
        runOption.setLogLevel(LogLevel.INFO);
        runOption.setFosLogging(true);
        runOption.setUseCameraAttachPage(true);
        // This is the same service URL that createFosPageTemplate and createFormString write as
        // the path of the page template and of each form.
        runOption.setExternalControlDefinedPath(ConsentConstants.CONSENT_SERVICE_URL);
        runOption.setParameterDefaultValueClear(false);
        // Single-quoted, JSON-like style text: it colours required inputs with r 225 and alpha
        // 120, hides the tempsave2 toolbar button and the tempsave2-move button in the move-next
        // dialog, and shows the other buttons.
        runOption.setUiStyle("{'required-input':{'border':{'visible':'false','color':{'b':0,'g':0,'r':225,'a':120},'width':2},'background':{'visible':'true','color':{'b':0,'g':0,'r':225,'a':120}}},'toast-message':{'signature-missing-data':{'text':'\uc11c\uba85\uc774 \ub204\ub77d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.'}},'toolbar':{				'buttons':{							'tempsave2':{'visible':'false','enabled':'true','text':''}							,'record':{'visible':'true'}							,'information':{'visible':'true'}							,'tempsave':{'visible':'true','enabled':'true','text':'\uc784\uc2dc\uc800\uc7a5'}							,'save':{'visible':'true','enabled':'true','text':'\uc800\uc7a5'}							,'exit':{'visible':'true','text':'\uc885\ub8cc'}							,'pageattach':{'visible':'true'}							,'page-number':{'current':{'text-color':{'b':116,'g':186,'r':14,'a':255}}				}},'move-next':{     'buttons':{   		'save-move':{'text':'\uc800\uc7a5 \ud6c4 \uc774\ub3d9','visible':true,'enabled':true}    		,'tempsave-move':{'text':'\uc784\uc2dc\uc800\uc7a5 \ud6c4 \uc774\ub3d9','visible':true,'enabled':true}			,'tempsave2-move':{ 'text':'\uc784\uc2dc\uc800\uc7a52 \ud6c4 \uc774\ub3d9','visible':false ,'enabled':true}    		,'move':{'text':'\uc800\uc7a5 \uc5c6\uc774 \uc774\ub3d9','visible':true ,'enabled':true} 	}}}}");
        runOption.setInitializeScrollOnPageMove(true);

        runOption.setAttachPagePosition(Position.Next);

        runOption.setBottomToolbarButtonsVisibleOnPenDrawMode(true);
        // With these save settings the data XML, page images and temp document come back with the
        // result event rather than as saved files; EFormSaveHandler reads them through getDataXml,
        // getImagePath and getTempFilePath.
        runOption.setReturnDataXmlOnSave(true);
        runOption.setDataXmlSaveAsFileOnSave(false);

        runOption.setReturnImageOnSave(true);
        // Page images are encoded as full-quality colour JPG at 150 dpi, numbered from index 0.
        runOption.setImageSaveOption("{ 'dpi' 			: 150  ,'gray' 		: false  ,'encode' 		: 'jpg'  ,'start-index' 	: 0  ,'quality' 		: 100 }");

        runOption.setReturnTempDocumentOnSave(true);
        runOption.setIncludesDrawingOnDataXml(false);

        // No PDF is requested, so the save handler has only the images and the data XML to upload.
        runOption.setReturnPdfOnSave(false);

        // A temp save also returns the data XML in memory, which the save handler passes to
        // saveTempData.
        runOption.setReturnDataXmlOnTempSave(true);
        runOption.setDataXmlSaveAsFileOnTempSave(false);
        runOption.setIncludesDrawingOnTempDocument(true);
        // No dialog to open a following document is shown after a save; the viewer stays on the
        // current form list.
        runOption.setUseNextDocumentOpenDialogAfterSave(false);

        return runOption;
    }

    /**
     * \ub3d9\uc758\uc11c \ud654\uba74 \uc2dc\uc791
     *
     * @param msg
     */
    public void startConsent(ConsentMessage msg) {
        // \ucf5c\ubc31 function name
        String callbackFunction = msg.getValueMap().get(MPlusFrameworkConstants.MSG_VALUE_KEY.CALLBACK_FN.toString());

        // \ub3d9\uc758\uc11c \uc885\ub8cc event handler
        toolkit.setExitEventHandler(new EFormExitHandler(webView, callbackFunction));

        // \ub2e8\ub9d0 UUID \uc870\ud68c
        String deviceUUID = MPlusDeviceUtil.getDeviceUUID(webView.getContext());

        // \ub3d9\uc758\uc11c \uc800\uc7a5 event handler
        toolkit.setResultEventHandler(new EFormSaveHandler(toolkit, msg, deviceUUID));

        // \ub3d9\uc758\uc11c run option set
        toolkit.setRunOption(createRunOption());

        // fos \uc0dd\uc131
        String fos = createFOS(msg);

        // Logs the whole FOS, including every parameter value, at debug level just before the
        // viewer starts.
        MPlusLogUtil.DEBUG(this.getClass(), fos);

        // \ub3d9\uc758\uc11c \uc2dc\uc791
        toolkit.startEFormViewer(fos);
    }

    /***
     * \ub3d9\uc758\uc11c \uc2dc\uc791\uc804 \uc778\uc99d\uc11c \uc554\ud638 \uc785\ub825. \ub2e4\uc774\uc5bc\ub85c\uadf8\ub97c \ud1b5\ud574 \uc554\ud638\ub97c \ubc1b\uc558\uc744\uacbd\uc6b0 \ub3d9\uc758\uc11c FOS\ub97c \uc2dc\uc791\ud55c\ub2e4
     *
     * @param context
     * @param toolkit
     * @param fos
     * @param userId
     */
    @SuppressWarnings("unused")
    private void startCertificate(Context context, final EFormToolkit toolkit, final String fos, final String userId) {
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passwordEdit.getText().toString();
                MPlusLogUtil.DEBUG(this.getClass(), "비밀번호 입력 확인");

                try {
                    boolean certResult = SignWrapper.getInstance().certificate(context , userId, password);
                    if (certResult) {
                        // 동의서 시작
                        toolkit.startEFormViewer(fos);
                    } else {
                        Dialog errDialog = MPlusDialog.getOKDialog(context , "인증서 입력-" + userId, "인증서 암호가 올바르지 않습니다.", null);
                        errDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Dialog errDialog = MPlusDialog.getOKDialog(context, "인증서 입력-" + userId, e.getMessage(), null);
                    errDialog.show();
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 아무 동작을 하지 않음
            }
        };

        AlertDialog dialog = MPlusDialog.getPasswordInputDialog(context, "인증서 입력-" + userId, "인증서 암호를 입력하세요", okListener, cancelListener);

        dialog.setView(passwordEdit);

        dialog.show();
    }

    /**
     * FOS \uc0dd\uc131
     *
     * @param msg
     * @return
     */
    public String createFOS(ConsentMessage msg) {
        // Built by string concatenation in a fixed order: fos, then global (page template and
        // parameters), then form-list.
        String fos = "";

        fos += "<fos version='1.0'>";
        // global
        fos += "	<global>";
        // page template
        fos += createFosPageTemplate();
        // global parameters
        fos += "		<parameters>";

        // UrlParam is always written first; the message's own parameters follow it inside the same
        // global parameters block.
        fos += "            <param key='UrlParam'>" + ConsentConstants.CONSENT_POPUP_URL + "</param>";

        fos += createParamString(msg.getParamMap());

        fos += "		</parameters>";

        fos += " 	</global>";

        // form list
        fos += "	<form-list>";

        // Emits one form element per map, in list order; an empty list leaves form-list empty.
        fos += createFormString(msg.getFormParamMapList());

        fos += "	</form-list>";

        fos += "</fos>";

        return fos;
    }

    /**
     * page template fos \ubb38\uc790\uc5f4 \uc0dd\uc131
     *
     * @return
     */
    private String createFosPageTemplate() {
        // The only variable part is the service URL; the request asks for the page template
        // through operation PAGE_TEMPLATE with action GET_LIST on the default adapter.
        String pageTemplate = "";

        pageTemplate += "<page-template path='" + ConsentConstants.CONSENT_SERVICE_URL + "' request-encode ='utf-8' response-encode ='utf-8'>";
        pageTemplate += "	<template-get-parameters>";
        pageTemplate += "		<post-param key='OP'>";
        pageTemplate += "			<![CDATA[PAGE_TEMPLATE]]>";
        pageTemplate += "		</post-param>";

        pageTemplate += "		<post-param key='PD'>";
        pageTemplate += "			<![CDATA[";
        pageTemplate += "				<data>";
        pageTemplate += "					<action>GET_LIST</action>";
        pageTemplate += "					<params>";
        pageTemplate += "						<param name='adaptername'>defaultadapter</param>";
        pageTemplate += "					</params>";
        pageTemplate += "				</data>";
        pageTemplate += "			]]>";
        pageTemplate += "\t \t</post-param>";
        pageTemplate += "	</template-get-parameters>";

        pageTemplate += "</page-template>";

        return pageTemplate;
    }

    /**
     * formlist fos \ubb38\uc790\uc5f4 \uc0dd\uc131
     *
     * @param formMapList
     * @return
     */
    private String createFormString(List<Map<String, String>> formMapList) {
        // A null list throws NullPointerException at size(); an empty list returns "".
        String fos = "";

        for (int i = 0; i < formMapList.size(); i++) {
            Map<String, String> formMap = formMapList.get(i);

            String rid = formMap.get("rid");
            String guid = formMap.get("guid");
            String type = formMap.get("type");

            // Only the exact text "true" marks a new form: "TRUE", "yes" or a missing key all load
            // saved data by rid instead.
            String newConsent = formMap.get("newConsent");
            boolean newForm;
            if (newConsent != null && "true".equals(newConsent)) {
                newForm = true;
            } else {
                newForm = false;
            }

            // open-sequence is 1-based, so index 0 becomes '1'; EFormSaveHandler subtracts 1 from
            // getFormOpenSequence to find this same map, so the list must keep its order between
            // building and saving.
            fos += "		<form name='noname' open-sequence='" + (i + 1) + "' path='" + ConsentConstants.CONSENT_SERVICE_URL + "' request-encode='utf-8' response-encode='utf-8'>";
            fos += "			<parameters>";

            // The whole form map is written as form parameters, including the rid, guid, type and
            // newConsent keys read above.
            fos += createParamString(formMap);

            fos += "			</parameters>";

            fos += "			<form-get-parameters>";
            // A new form requests operation VIEWER_FORM with action GET by guid at version -1; a
            // saved one requests VIEWER_DATA with action GET_DATA by rid.
            fos += "				<post-param key='OP'><![CDATA[" + ((newForm) ? "VIEWER_FORM" : "VIEWER_DATA") + "]]></post-param>";

            fos += "				<post-param key='PD'>";
            fos += "				<![CDATA[";
            fos += "					<data>";
            fos += "					<action>" + ((newForm) ? "GET" : "GET_DATA") + "</action>";
            fos += "						<params>";
            fos += "							<param name='adaptername'>defaultadapter</param>";

            if (newForm) {
                fos += "						    <param name='type'>guid</param>";
                // A missing guid makes escapeXml return null, and concatenation writes the text
                // "null" here; the same holds for rid below.
                fos += "						    <param name='guid'>" + escapeXml(guid) + "</param>";
                fos += "						    <param name='version'>-1</param>";
            } else {
                fos += "						    <param name='rid'>" + escapeXml(rid) + "</param>";
            }

            fos += "						</params>";
            fos += "					</data>";
            fos += "				]]>";
            fos += "				</post-param>";
            fos += "			</form-get-parameters>";
            fos += "		</form>";
        }

        return fos;
    }

    /**
     * \ud30c\ub77c\uba54\ud0c0 \ub9f5\uc744 &lt;param key='...'&gt; \ubb38\uc790\uc5f4\ub85c \ubcc0\ud658
     *
     * @param param
     * @return
     */
    private String createParamString(Map<String, String> param) {
        // A null or empty map gives ""; otherwise entries follow the map's own key iteration
        // order.
        StringBuffer paramStr = new StringBuffer();

        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                // Keys go into a single-quoted attribute and are escaped as attribute text; values
                // go into CDATA instead.
                paramStr.append("<param key='").append(escapeXml(key)).append("'>");
                paramStr.append("<![CDATA[");
                paramStr.append(escapeCData(MPlusStringUtil.getNull2EmptyString(param.get(key))));
                paramStr.append("]]>");
                paramStr.append("</param>");
            }
        }

        return paramStr.toString();
    }

    /**
     * XML 텍스트/속성값 문자 변환
     *
     * @param value
     * @return
     */
    private static String escapeXml(String value) {
        // Null passes through as null and is not converted to an empty string.
        if (value == null) {
            return null;
        }
        // The capacity is only a starting size; each replaced character adds up to five more
        // characters, for example "a<b&c" becomes "a&lt;b&amp;c".
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Escaping the single quote matters because every attribute in this FOS is
                // single-quoted: "a'b" becomes "a&apos;b".
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * CDATA 구간 내용 변환
     *
     * @param value
     * @return
     */
    private static String escapeCData(String value) {
        // Null passes through as null, the same way as in escapeXml.
        if (value == null) {
            return null;
        }
        // A "]]>" inside a value would end the CDATA section early, so it is split across two
        // sections: "x]]>y" becomes "x]]]]><![CDATA[>y", which a parser reads back as "x]]" and
        // ">y", together "x]]>y".
        return value.replace("]]>", "]]]]><![CDATA[>");
    }
}
