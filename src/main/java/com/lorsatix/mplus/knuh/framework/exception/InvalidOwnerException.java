/*
 * Checked subtype of MPlusFrameworkException that carries only a message, so callers can catch it
 * on its own.
 */
package com.lorsatix.mplus.knuh.framework.exception;

public class InvalidOwnerException extends MPlusFrameworkException {

    public InvalidOwnerException(String detailMessage) {
        super(detailMessage);
    }

    private static final long serialVersionUID = -9174456956057713365L;
    
}
