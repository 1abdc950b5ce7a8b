/*
 * Parameter holder for the SaveTempData call. It sends the same twenty-three parameters as
 * SaveComplete, in the same order, plus a trailing mainDrId. GetSoapParams copies the fields into
 * a ksoap2 request and GetSoapAction supplies the action; unlike SaveComplete, there is no
 * toString.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class SaveTempData {

    private static final String METHOD_NAME = "SaveTempData";
    private static final String NAMESPACE = "http://tempuri.org/";

    public String userId;
    public String patientCode;
    public String clnDeptCode;
    /**
     * The int fields formRid, consentMstRid, rewriteConsentMstRid, orderNo and cretno default to 0
     * when unset and are sent as integers.
     */
    public int formRid;
    public String formCd;
    public int consentMstRid;
    public int rewriteConsentMstRid;
    public String formXml;
    public String dataXml;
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
    public String mainDrId;

    /**
     * Names and order match SaveComplete.GetSoapParams up to modifyUserName, so a change to the
     * shared parameters has to be made in both builders.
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
        // mainDrId goes last, after modifyUserName, as it does in SaveCompleteAll.
        request.addProperty("mainDrId", this.mainDrId);
        return request;
    }

    /**
     * Built from a literal rather than METHOD_NAME, so both must be kept identical.
     */
    public String GetSoapAction() {
        return NAMESPACE + "SaveTempData";
    }

}
