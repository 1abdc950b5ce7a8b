/*
 * Parameter holder for SaveCompleteAll. It sends the SaveComplete parameters plus imageFileJson,
 * certTarget, certResult, dschdd, consentState and mainDrId in one request. Callers fill the
 * public fields; GetSoapParams then copies all twenty-nine into a ksoap2 request, and
 * GetSoapAction supplies the action.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class SaveCompleteAll {

    private static final String METHOD_NAME = "SaveCompleteAll";
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Declared first here but sent fourth, because field order and request order differ.
     * Reordering these declarations does not change the request.
     */
    public int formRid;
    public String userId;
    public String patientCode;
    public String clnDeptCode;
    public String formCd;
    public int consentMstRid;
    public int rewriteConsentMstRid;
    public String deviceType;
    public String deviceIdentNo;
    public String vistType;
    public String hosType;
    public String clnDate;
    public String ward;
    public String roomcd;
    public int orderNo;
    public String orderName;
    public String orderCd;
    public String ocrCode;
    public int cretno;
    public String createUserName;
    public String modifyUserName;
    public String formXml;
    public String dataXml;
    public String imageFileJson;
    public String certTarget;
    public String certResult;
    public String dschdd;
    public String consentState;
    public String mainDrId;

    /**
     * The first twenty-three properties follow SaveComplete's order. formXml and dataXml go right
     * after rewriteConsentMstRid, even though they are declared near the end, and the six extra
     * parameters follow modifyUserName.
     */
    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("userId", this.userId);
        request.addProperty("patientCode", this.patientCode);
        request.addProperty("clnDeptCode", this.clnDeptCode);
        request.addProperty("formRid", this.formRid);
        request.addProperty("formCd", this.formCd);
        request.addProperty("consentMstRid", this.consentMstRid);
        request.addProperty("rewriteConsentMstRid", this.rewriteConsentMstRid);
        request.addProperty("formXml", this.formXml);
        request.addProperty("dataXml", this.dataXml);
        request.addProperty("deviceType", this.deviceType);
        request.addProperty("deviceIdentNo", this.deviceIdentNo);
        request.addProperty("vistType", this.vistType);
        request.addProperty("hosType", this.hosType);
        request.addProperty("clnDate", this.clnDate);
        request.addProperty("ward", this.ward);
        request.addProperty("roomcd", this.roomcd);
        request.addProperty("orderNo", this.orderNo);
        request.addProperty("orderName", this.orderName);
        request.addProperty("orderCd", this.orderCd);
        request.addProperty("ocrCode", this.ocrCode);
        request.addProperty("cretno", this.cretno);
        request.addProperty("createUserName", this.createUserName);
        request.addProperty("modifyUserName", this.modifyUserName);
        request.addProperty("imageFileJson", this.imageFileJson);
        request.addProperty("certTarget", this.certTarget);
        request.addProperty("certResult", this.certResult);
        request.addProperty("dschdd", this.dschdd);
        request.addProperty("consentState", this.consentState);
        request.addProperty("mainDrId", this.mainDrId);
        return request;
    }

    /**
     * Built from a literal rather than METHOD_NAME, so both must be kept identical.
     */
    public String GetSoapAction() {
        return NAMESPACE + "SaveCompleteAll";
    }

    @Override
    public String toString() {
        // Lists fields in declaration order and leaves out formXml, dataXml and certResult. String
        // values are single-quoted; ints are not.
        return "SaveCompleteAll{" +
                "formRid=" + formRid +
                ", userId='" + userId + '\'' +
                ", patientCode='" + patientCode + '\'' +
                ", clnDeptCode='" + clnDeptCode + '\'' +
                ", formCd='" + formCd + '\'' +
                ", consentMstRid=" + consentMstRid +
                ", rewriteConsentMstRid=" + rewriteConsentMstRid +
                ", deviceType='" + deviceType + '\'' +
                ", deviceIdentNo='" + deviceIdentNo + '\'' +
                ", vistType='" + vistType + '\'' +
                ", hosType='" + hosType + '\'' +
                ", clnDate='" + clnDate + '\'' +
                ", ward='" + ward + '\'' +
                ", roomcd='" + roomcd + '\'' +
                ", orderNo=" + orderNo +
                ", orderName='" + orderName + '\'' +
                ", orderCd='" + orderCd + '\'' +
                ", ocrCode='" + ocrCode + '\'' +
                ", cretno=" + cretno +
                ", createUserName='" + createUserName + '\'' +
                ", modifyUserName='" + modifyUserName + '\'' +
                ", imageFileJson='" + imageFileJson + '\'' +
                ", certTarget='" + certTarget + '\'' +
                ", dschdd='" + dschdd + '\'' +
                ", consentState='" + consentState + '\'' +
                ", mainDrId='" + mainDrId + '\'' +
                '}';
    }

}
