// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: name and type of one
// KvmSerializable property.
package org.ksoap2.serialization;

public class PropertyInfo {

    /** Element name of the property. */
    public String name;

    /** Java type of the value, e.g. String.class or Integer.class. */
    public Object type;
}
