/*
 * Single-property ksoap2 response that holds an int result; register maps its SOAP type to this
 * class, so the envelope can build instances and fill integerResult through setProperty.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class IntegerResponse extends BaseObject {

    public int integerResult;

    /**
     * The index is ignored because getPropertyCount reports exactly one property.
     */
    @Override
    public Object getProperty(int i) {
        return this.integerResult;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        propertyInfo.name = "integerResult";
        propertyInfo.type = new Integer(0).getClass();
    }

    @Override
    public void setProperty(int i, Object o) {
        // Unboxing cast: a non-Integer value throws ClassCastException, and null throws
        // NullPointerException.
        this.integerResult = (int) o;
    }

    /**
     * The type name passed here must match the type name the service uses in its response.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "IntegerResponse", getClass());
    }
}
