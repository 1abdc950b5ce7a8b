package com.selvetra.ks;

/**
 * CRL 검증 서버와의 세션을 열 수 없을 때 발생한다.
 */
public class CrlSessionException extends Exception {

    public CrlSessionException(Throwable cause) {
        super(cause);
    }
}
