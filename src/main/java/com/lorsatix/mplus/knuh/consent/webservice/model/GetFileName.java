/*
 * Holds ten string fields that the caller sets before calling GetSoapParams, which copies them in
 * declaration order into a ksoap2 request for GetFileName; GetSoapAction gives the matching
 * action.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.SoapObject;

public class GetFileName {

    private static final String METHOD_NAME = "GetFileName";
    private static final String NAMESPACE = "http://tempuri.org/";

    public String pid;
    public String ordtype;
    public String orddd;
    public String dschdd;
    public String cretno;
    public String filesize;
    public String formcd;
    public String pageno;
    public String ocrtag;
    public String userid;

    /**
     * Each wire name is identical to its field name, so a renamed field still needs its string
     * here kept as the service expects.
     */
    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("pid", this.pid);
        request.addProperty("ordtype", this.ordtype);
        request.addProperty("orddd", this.orddd);
        request.addProperty("dschdd", this.dschdd);
        request.addProperty("cretno", this.cretno);
        request.addProperty("filesize", this.filesize);
        request.addProperty("formcd", this.formcd);
        request.addProperty("pageno", this.pageno);
        request.addProperty("ocrtag", this.ocrtag);
        request.addProperty("userid", this.userid);
        return request;
    }

    /**
     * Built from the namespace and a literal rather than from METHOD_NAME, so both must change
     * together if the operation name changes.
     */
    public String GetSoapAction() {
        return NAMESPACE + "GetFileName";
    }

}
