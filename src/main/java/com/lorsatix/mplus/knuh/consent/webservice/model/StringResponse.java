/*
 * Single-property ksoap2 response that holds a string result. register maps its SOAP type to this
 * class, so the envelope can build instances and fill stringResult through setProperty.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class StringResponse extends BaseObject {

    public String stringResult;

    @Override
    public Object getProperty(int i) {
        // The index is ignored because getPropertyCount reports exactly one property.
        return this.stringResult;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        propertyInfo.name = "stringResult";
        // new String().getClass() yields String.class, so the single property is typed as a
        // string.
        propertyInfo.type = new String().getClass();
    }

    @Override
    public void setProperty(int i, Object o) {
        // A null value passes the cast and clears stringResult; any non-String value throws
        // ClassCastException.
        this.stringResult = (String) o;
    }

    /**
     * The type name passed here must match the type name the service uses in its response.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "StringResponse", getClass());
    }
}
