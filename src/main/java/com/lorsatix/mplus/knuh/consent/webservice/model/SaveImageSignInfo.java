/*
 * Parameter holder for the SaveImageSignInfo call. GetSoapParams copies its six public fields, two
 * of them ints, into a ksoap2 request, and GetSoapAction gives the matching action.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class SaveImageSignInfo {

    private static final String METHOD_NAME = "SaveImageSignInfo";
    private static final String NAMESPACE = "http://tempuri.org/";

    public String consentState;
    public int consentMstRid;
    public int consentImageRid;
    public String userId;
    public String certTarget;
    /**
     * Both the field name and the wire name keep the s prefix, so this value goes out as
     * sCertResult, whereas SaveCompleteAll sends certResult.
     */
    public String sCertResult;

    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("consentState", this.consentState);
        // consentMstRid and consentImageRid default to 0 when unset and are sent as integers.
        request.addProperty("consentMstRid", this.consentMstRid);
        request.addProperty("consentImageRid", this.consentImageRid);
        request.addProperty("userId", this.userId);
        request.addProperty("certTarget", this.certTarget);
        request.addProperty("sCertResult", this.sCertResult);
        return request;
    }

    public String GetSoapAction() {
        return NAMESPACE + "SaveImageSignInfo";
    }

}
