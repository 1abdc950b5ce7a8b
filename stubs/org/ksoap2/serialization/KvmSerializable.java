// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: an object whose
// properties are read from a response element by index.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info with the name and type of the property at index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
