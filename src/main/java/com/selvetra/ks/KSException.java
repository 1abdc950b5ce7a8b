package com.selvetra.ks;

/**
 * KeySharp 오류. errorCode 는 음수 오류 코드를 담는다.
 */
public class KSException extends Exception {

    public int errorCode;

    public KSException(int code) {
        super(Integer.toString(code));
        errorCode = code;
    }

    /**
     * The message may carry the code as text (KSSign.xwVid); a numeric message is kept in errorCode too.
     */
    public KSException(String message) {
        super(message);
        try {
            errorCode = Integer.parseInt(message);
        } catch (NumberFormatException e) {
            // 코드가 아닌 메시지: errorCode 는 0 으로 남는다.
        }
    }
}
