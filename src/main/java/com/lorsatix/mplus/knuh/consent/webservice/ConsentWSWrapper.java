/*
 * Builds SOAP requests for the consent web service and returns their results. Each public method
 * fills one request model from its arguments, and the form-based ones also read a map of form
 * parameters. Text fields that are absent become empty strings, and numeric ones go through
 * MPlusStringUtil. callWebService wraps the request in a SOAP 1.1 envelope and posts it over HTTP.
 * It returns the response's first property when that is a primitive, throws on a SOAP fault and
 * otherwise returns null, so methods that parse an integer depend on the server replying with a
 * primitive first.
 */
package com.lorsatix.mplus.knuh.consent.webservice;

import com.lorsatix.mplus.knuh.consent.ConsentConstants;
import com.lorsatix.mplus.knuh.consent.webservice.model.CheckConsentState;
import com.lorsatix.mplus.knuh.consent.webservice.model.SaveCompleteAll;
import com.lorsatix.mplus.knuh.consent.webservice.model.SaveImageSignInfo;
import com.lorsatix.mplus.knuh.consent.webservice.model.SaveTempData;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;

import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConsentWSWrapper {

    /**
     * The wrapper holds no per-call state, and each call builds its own envelope and transport.
     */
    private static ConsentWSWrapper instance;

    private ConsentWSWrapper() {
    }

    public static ConsentWSWrapper getInstance() {
        if (instance == null) {
            instance = new ConsentWSWrapper();
        }
        return instance;
    }

    /**
     * 동의서 서명 상태 확인 요청
     *
     * @param consentMstRid 동의서 rid
     * @param consentState  동의서 상태
     * @return 서버 응답 값
     * @throws Exception
     */
    public int checkConsentState(int consentMstRid, String consentState) throws Exception {
        CheckConsentState checkConsentState = new CheckConsentState();
        checkConsentState.consentMstRid = consentMstRid;
        checkConsentState.consentState = consentState;

        Object result = callConsentWebService(checkConsentState.GetSoapAction(), checkConsentState.GetSoapParams());
        // The cast assumes the value is a String; a null result makes parseInt throw
        // NumberFormatException, as does any non-numeric reply.
        return Integer.parseInt((String) result);
    }

    /**
     * 동의서 임시저장
     *
     * @param formParam     동의서 양식 파라미터
     * @param userId        로그인 ID
     * @param dataXml       임시저장할 XML 데이터
     * @param formXml       양식 XML
     * @param deviceMacAddr 단말 고유번호
     * @param visitType     입원/외래 구분
     * @return 임시저장한 동의서의 rid
     * @throws Exception
     */
    public int saveTempData(Map<String, String> formParam, String userId, String dataXml, String formXml, String deviceMacAddr, String visitType) throws Exception {
        SaveTempData saveTempData = new SaveTempData();
        saveTempData.userId = userId;
        // Absent text fields go through null2Blank, so they are sent as empty strings rather than
        // null.
        saveTempData.patientCode = null2Blank(formParam.get("parCMDCHD_1PatientNo"));
        saveTempData.clnDeptCode = null2Blank(formParam.get("parCMDCHD_1DepartmentCd"));
        saveTempData.formRid = MPlusStringUtil.convertStringToInteger(formParam.get("formRid"));
        saveTempData.formCd = null2Blank(formParam.get("formCd"));
        String rid = null2Blank(formParam.get("rid"));
        // rid is never null after null2Blank, so only the empty check matters. An absent or empty
        // rid is sent as -1.
        if (rid != null && !rid.isEmpty()) {
            saveTempData.consentMstRid = MPlusStringUtil.convertStringToInteger(rid);
        } else { // rid가 없으면 -1 세팅
            saveTempData.consentMstRid = -1;
        }
        // This request always asks for a plain save, never a rewrite of an existing consent, by
        // sending 0.
        saveTempData.rewriteConsentMstRid = 0;
        saveTempData.formXml = formXml;
        saveTempData.dataXml = dataXml;
        saveTempData.deviceType = ConsentConstants.DEVICE_TYPE;
        saveTempData.deviceIdentNo = deviceMacAddr;
        saveTempData.vistType = visitType; // 입원/외래 구분
        saveTempData.hosType = ConsentConstants.HOSPITAL_TYPE;
        // The visit date is reformatted from yyyy/MM/dd to yyyyMMdd by dropping the slashes, and a
        // null result is sent as empty.
        saveTempData.clnDate = null2Blank(MPlusStringUtil.convertDateString(formParam.get("parCMDCHD_1VisitDt"), "yyyy/MM/dd", "yyyyMMdd"));
        saveTempData.ward = null2Blank(formParam.get("ward"));
        saveTempData.roomcd = null2Blank(formParam.get("parNUR_Fast_HospitalroomNo"));
        saveTempData.orderNo = MPlusStringUtil.convertStringToInteger(formParam.get("orderNo"));
        saveTempData.orderName = null2Blank(formParam.get("parCMDCBD_PopupV1_DxNm"));
        saveTempData.orderCd = null2Blank(formParam.get("orderCd"));
        saveTempData.ocrCode = null2Blank(formParam.get("parCMSGBD_OCR_Cd"));
        // cretno is read from the consentCretno key here, while saveCompleteAll reads
        // hospitalCretno for the same field.
        saveTempData.cretno = MPlusStringUtil.convertStringToInteger(formParam.get("consentCretno"));
        saveTempData.createUserName = null2Blank(formParam.get("parCMSGBD_INPUTNm"));
        // Creator and modifier names both come from the same form key, so they always match.
        saveTempData.modifyUserName = null2Blank(formParam.get("parCMSGBD_INPUTNm"));
        saveTempData.mainDrId = null2Blank(formParam.get("mainDrId"));

        Object result = callConsentWebService(saveTempData.GetSoapAction(), saveTempData.GetSoapParams());
        MPlusLogUtil.DEBUG(getClass(), "SaveTempData 결과:" + result);

        // The server replies with the rid of the temporarily saved consent as text, which a later
        // save can pass back through formParam's rid key.
        return Integer.parseInt((String) result);
    }

    /**
     * 동의서 전자서명
     *
     * @param formParam         동의서 양식 파라미터
     * @param userId            로그인 ID
     * @param dataXml           저장할 XML 데이터
     * @param formXml           양식 XML
     * @param deviceMacAddr     단말 고유번호
     * @param visitType         입원/외래 구분
     * @param consentState      동의서 상태
     * @param imageFilesJsonObj 이미지파일 JSONObject
     * @param certTarget        전자서명 평문
     * @param certResult        전자서명 결과
     * @return 저장한 동의서의 rid
     * @throws Exception
     */
    public int saveCompleteAll(Map<String, String> formParam, String userId, String dataXml, String formXml, String deviceMacAddr, String visitType, String consentState, JSONObject imageFilesJsonObj, String certTarget, String certResult) throws Exception {
        SaveCompleteAll request = new SaveCompleteAll();
        request.userId = userId;
        request.patientCode = null2Blank(formParam.get("parCMDCHD_1PatientNo"));
        request.clnDeptCode = null2Blank(formParam.get("parCMDCHD_1DepartmentCd"));
        request.formRid = MPlusStringUtil.convertStringToInteger(formParam.get("formRid"));
        request.formCd = null2Blank(formParam.get("formCd"));
        // rid is not passed through null2Blank here, so both null and empty are checked
        // explicitly, and both map to -1.
        String rid = formParam.get("rid");
        if (rid == null || rid.isEmpty()) {
            request.consentMstRid = -1;
        } else {
            request.consentMstRid = MPlusStringUtil.convertStringToInteger(rid);
        }
        request.rewriteConsentMstRid = 0;
        request.formXml = formXml;
        request.dataXml = dataXml;
        request.deviceType = ConsentConstants.DEVICE_TYPE;
        request.deviceIdentNo = deviceMacAddr;
        request.vistType = visitType;
        request.hosType = ConsentConstants.HOSPITAL_TYPE;
        request.clnDate = null2Blank(MPlusStringUtil.convertDateString(formParam.get("parCMDCHD_1VisitDt"), "yyyy/MM/dd", "yyyyMMdd"));
        request.ward = null2Blank(formParam.get("ward"));
        request.roomcd = null2Blank(formParam.get("parNUR_Fast_HospitalroomNo"));
        request.orderNo = MPlusStringUtil.convertStringToInteger(formParam.get("orderNo"));
        request.orderName = null2Blank(formParam.get("parCMDCBD_PopupV1_DxNm"));
        request.orderCd = null2Blank(formParam.get("orderCd"));
        request.ocrCode = null2Blank(formParam.get("parCMSGBD_OCR_Cd"));
        // This differs from saveTempData, which reads consentCretno for the same field.
        request.cretno = MPlusStringUtil.convertStringToInteger(formParam.get("hospitalCretno"));
        request.createUserName = null2Blank(formParam.get("parCMSGBD_INPUTNm"));
        request.modifyUserName = null2Blank(formParam.get("parCMSGBD_INPUTNm"));

        // imageFilesJsonObj must be non-null, because it is serialized here with toString.
        request.imageFileJson = imageFilesJsonObj.toString();

        request.certTarget = certTarget;
        request.certResult = certResult;

        // dschdd is filled from outDate as is, without the date reformatting applied to clnDate.
        request.dschdd = null2Blank(formParam.get("outDate"));
        // Unlike saveTempData, this request carries the signature pair, the consent state and the
        // image list together in one call.
        request.consentState = consentState;
        request.mainDrId = null2Blank(formParam.get("mainDrId"));

        MPlusLogUtil.DEBUG(getClass(), "SaveCompleteAll 요청:" + request.toString());

        Object result = callConsentWebService(request.GetSoapAction(), request.GetSoapParams());
        MPlusLogUtil.DEBUG(getClass(), "SaveCompleteAll 결과:" + result);
        Integer mstRid = Integer.parseInt((String) result);
        if (mstRid == null) {
            throw new Exception("SaveCompleteAll 실패");
        } else {
            return mstRid;
        }
    }

    /**
     * 이미지 단위 서명 정보 등록
     *
     * @param consentMstRid 동의서 rid
     * @param consentImgRid 동의서 이미지 rid
     * @param userId        로그인 ID
     * @param hashValue     전자서명 평문
     * @param certValue     전자서명 결과
     * @throws Exception
     */
    public void saveImageSignInfo(int consentMstRid, int consentImgRid, String userId, String hashValue, String certValue) throws Exception {
        SaveImageSignInfo imageSignInfo = new SaveImageSignInfo();
        // The state is fixed to ELECTR_CMP for every image sign record, whatever the consent's
        // state was before.
        imageSignInfo.consentState = "ELECTR_CMP";
        imageSignInfo.consentMstRid = consentMstRid;
        imageSignInfo.consentImageRid = consentImgRid;
        imageSignInfo.userId = userId;
        imageSignInfo.certTarget = hashValue;
        imageSignInfo.sCertResult = certValue;

        // The reply is ignored, so only a SOAP fault or a transport exception signals failure,
        // which BatchSignTask turns into false.
        callConsentWebService(imageSignInfo.GetSoapAction(), imageSignInfo.GetSoapParams());
    }

    private Object callWebService(String action, SoapObject request, String address) throws Exception {
        // 요청 메시지를 담기 위한 Envelope 객체를 생성
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet switches ksoap2 to the parameter encoding that .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // HttpTransportSE객체를 생성한다.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(address);

        // 디버깅 정보
        MPlusLogUtil.DEBUG(getClass(), "웹서비스 call(" + address + ") request: " + request);

        // action is sent as the SOAPAction header, and the call blocks until the reply is parsed
        // into envelope.bodyIn, so it must not run on the Android main thread.
        androidHttpTransport.call(action, envelope);

        // Only the first property is read: a reply whose result element holds 125 yields the value
        // "125", while a complex first property, an empty body or an unknown body type all fall
        // through to null.
        Object body = envelope.bodyIn;
        if (body instanceof SoapObject) {
            SoapObject response = (SoapObject) body;
            if (response.getPropertyCount() > 0) {
                Object bodyValue = response.getProperty(0);
                if (bodyValue != null) {
                    if (bodyValue instanceof SoapPrimitive) {
                        return ((SoapPrimitive) bodyValue).getValue();
                    }
                }
            }
        } else if (body instanceof SoapFault) {
            SoapFault response = (SoapFault) body;
            // The fault string becomes the exception message that callers such as BatchSignTask
            // catch.
            throw new Exception(response.faultstring);
        }

        return null;
    }

    /**
     * Takes the same path as callConsentWebService but posts to the HOSPITAL_WEBSERVICE address.
     */
    private Object callHospitalWebService(String action, SoapObject request) throws Exception {
        return callWebService(action, request, ConsentConstants.HOSPITAL_WEBSERVICE);
    }

    private Object callConsentWebService(String action, SoapObject request) throws Exception {
        return callWebService(action, request, ConsentConstants.CONSENT_WEBSERVICE);
    }

    /**
     * Maps null to an empty string and returns every other value unchanged, including blank
     * strings.
     */
    private String null2Blank(String val) {
        if (val == null) {
            return "";
        } else {
            return val;
        }
    }
}
