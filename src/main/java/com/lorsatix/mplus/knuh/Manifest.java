/*
 * Holds the app's custom C2D message permission name as a constant.
 */
package com.lorsatix.mplus.knuh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorsatix.mplus.knuh.permission.C2D_MESSAGE";
    }
}
