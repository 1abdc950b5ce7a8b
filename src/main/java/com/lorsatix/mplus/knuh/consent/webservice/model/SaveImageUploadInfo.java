/*
 * Parameter holder for the SaveImageUploadInfo call. GetSoapParams sends its five fields under the
 * same names; consentMstRid and formRid are sent as integers and default to 0.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class SaveImageUploadInfo {

    private static final String METHOD_NAME = "SaveImageUploadInfo";
    private static final String NAMESPACE = "http://tempuri.org/";

    public String consentState;
    public String imageFileName;
    public int consentMstRid;
    public String userId;
    public int formRid;

    /**
     * Wire order follows declaration order, starting with consentState.
     */
    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("consentState", this.consentState);
        request.addProperty("imageFileName", this.imageFileName);
        request.addProperty("consentMstRid", this.consentMstRid);
        request.addProperty("userId", this.userId);
        request.addProperty("formRid", this.formRid);
        return request;
    }

    /**
     * Built from a literal rather than METHOD_NAME, so both must be kept identical.
     */
    public String GetSoapAction() {
        return NAMESPACE + "SaveImageUploadInfo";
    }

}
