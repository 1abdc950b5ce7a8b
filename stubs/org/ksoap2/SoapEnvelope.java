// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: the SOAP envelope of a
// small SOAP 1.1 client, with only the members this app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A SOAP envelope: the object written as the request body and the object read from the response.
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body read from the response: the response object, or a SoapFault. */
    public Object bodyIn;

    /** The object written into the request body. */
    public Object bodyOut;

    /** @param version SOAP version; only VER11 is written */
    protected SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        this.bodyOut = soapObject;
    }

    /** Writes the whole request envelope, UTF-8 encoded. */
    public abstract void writeRequest(OutputStream out) throws IOException;

    /** Reads a response envelope into bodyIn. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
