/*
 * Abstract ksoap2 KvmSerializable base that gives its response subclasses one shared namespace for
 * their envelope mappings.
 */
package com.lorsatix.mplus.knuh.consent.webservice.model;

import org.ksoap2.serialization.KvmSerializable;

public abstract class BaseObject implements KvmSerializable {
    protected static final String NAMESPACE = "http://tempuri.org/";
}
