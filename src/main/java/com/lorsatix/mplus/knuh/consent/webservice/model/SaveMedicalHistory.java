/*
 * Parameter holder for the SaveMedicalHistory call. It carries patientCode, clnDate, fourteen
 * further string fields and userId, and GetSoapParams sends all seventeen as strings in
 * declaration order. GetSoapAction gives the matching action.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class SaveMedicalHistory {

    private static final String METHOD_NAME = "SaveMedicalHistory";
    private static final String NAMESPACE = "http://tempuri.org/";

    public String patientCode;
    public String clnDate;
    public String bp;
    public String dm;
    public String heart;
    public String kidney;
    public String respiration;
    public String hx;
    public String allergy;
    public String drug;
    public String smoking;
    public String idio;
    public String nacrotics;
    public String airway;
    public String hemorrhage;
    public String status_etc;
    public String userId;

    /**
     * Every wire name is the field name exactly as written, including the underscore in
     * status_etc. These strings must match the service's parameter names, not Java naming style.
     */
    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("patientCode", this.patientCode);
        request.addProperty("clnDate", this.clnDate);
        request.addProperty("bp", this.bp);
        request.addProperty("dm", this.dm);
        request.addProperty("heart", this.heart);
        request.addProperty("kidney", this.kidney);
        request.addProperty("respiration", this.respiration);
        request.addProperty("hx", this.hx);
        request.addProperty("allergy", this.allergy);
        request.addProperty("drug", this.drug);
        request.addProperty("smoking", this.smoking);
        request.addProperty("idio", this.idio);
        request.addProperty("nacrotics", this.nacrotics);
        request.addProperty("airway", this.airway);
        request.addProperty("hemorrhage", this.hemorrhage);
        request.addProperty("status_etc", this.status_etc);
        request.addProperty("userId", this.userId);
        return request;
    }

    /**
     * Built from a literal rather than METHOD_NAME, so both must be kept identical.
     */
    public String GetSoapAction() {
        return NAMESPACE + "SaveMedicalHistory";
    }

}
