// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: sends a SOAP 1.1
// envelope over HTTP POST and reads the response envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * POSTs the envelope with the SOAPAction header and reads the answer into envelope.bodyIn. A
     * SOAP fault (HTTP 500) becomes bodyIn; any other failed HTTP status throws IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");

            OutputStream out = connection.getOutputStream();
            envelope.writeRequest(out);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.parseResponse(in);
            } catch (IOException e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status, e);
                }
                throw e;
            } finally {
                in.close();
            }
            if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
