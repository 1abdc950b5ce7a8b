// Stand-in for Google Play services (ConnectionResult): only the status codes the app uses.
package com.google.android.gms.common;

/**
 * Google Play services status codes.
 */
public class ConnectionResult {

    /** Google Play services is available. */
    public static final int SUCCESS = 0;

    /** The Google Play services package is not installed on the device. */
    public static final int SERVICE_MISSING = 1;
}
