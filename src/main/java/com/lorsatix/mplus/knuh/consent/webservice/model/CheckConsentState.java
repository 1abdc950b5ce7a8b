/*
 * Builds the ksoap2 request for the CheckConsentState call from two public fields, and supplies
 * the matching SOAP action.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class CheckConsentState {

    private static final String METHOD_NAME = "CheckConsentState";
    private static final String NAMESPACE = "http://tempuri.org/";

    public int consentMstRid;
    public String consentState;

    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // The wire names here are lower case and snake case, unlike the field names, so renaming a
        // field must not change these strings.
        request.addProperty("consentmstrid", this.consentMstRid);
        request.addProperty("consent_state", this.consentState);
        return request;
    }

    public String GetSoapAction() {
        return NAMESPACE + "CheckConsentState";
    }

}
