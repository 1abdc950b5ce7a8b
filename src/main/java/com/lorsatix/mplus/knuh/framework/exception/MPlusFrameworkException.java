/*
 * Base checked exception of the framework; both constructors pass straight to Exception, and the
 * second keeps the cause for chaining.
 */
package com.lorsatix.mplus.knuh.framework.exception;

public class MPlusFrameworkException extends Exception {
    private static final long serialVersionUID = -3664504228777233730L;

    public MPlusFrameworkException(String detailMessage) {
        super(detailMessage);
    }

    public MPlusFrameworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
}
