// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: a SOAP fault read from a
// response.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP 1.1 Fault element of a response body.
 */
public class SoapFault extends IOException {

    public String faultstring;

    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
