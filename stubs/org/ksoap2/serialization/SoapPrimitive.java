// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: a simple (text) value
// read from a response.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    /** The element's text. */
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
