/*
 * Parameter holder for the SaveComplete call. Callers fill the public fields; GetSoapParams then
 * copies all twenty-three into a ksoap2 request, and GetSoapAction supplies the action. The
 * parameter list is the same as SaveTempData's, minus the extra mainDrId that SaveTempData adds.
 * toString renders every field as text.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class SaveComplete {

    private static final String METHOD_NAME = "SaveComplete";
    private static final String NAMESPACE = "http://tempuri.org/";

    public String userId;
    public String patientCode;
    public String clnDeptCode;
    /**
     * formRid, consentMstRid, rewriteConsentMstRid, orderNo and cretno are ints. They default to 0
     * when left unset and are sent as integer properties, not strings.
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


    /**
     * Properties are added in field-declaration order, with wire names identical to the field
     * names. Any name change must match what the service expects.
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
        return request;
    }

    /**
     * Built from a literal rather than METHOD_NAME, so both must be kept identical.
     */
    public String GetSoapAction() {
        return NAMESPACE + "SaveComplete";
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not. formXml and dataXml are
        // printed in full, so the text grows with the size of the form.
        return "SaveComplete{" +
                "userId='" + userId + '\'' +
                ", patientCode='" + patientCode + '\'' +
                ", clnDeptCode='" + clnDeptCode + '\'' +
                ", formRid=" + formRid +
                ", formCd='" + formCd + '\'' +
                ", consentMstRid=" + consentMstRid +
                ", rewriteConsentMstRid=" + rewriteConsentMstRid +
                ", formXml='" + formXml + '\'' +
                ", dataXml='" + dataXml + '\'' +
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
                '}';
    }

}
