/*
 * Wraps the ResultData of the viewer's exit and exposes only its result code and error message,
 * reading through to it on each call.
 */
package kr.co.welnonor.eform.event;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

/**
 * CLIP e-Form Viewer 종료 이벤트 인자
 */
public class ExitEventArgs {
    private final ResultData _resultData;

    public ExitEventArgs(ResultData resultData) {
        this._resultData = resultData;
    }

    public ResultCode getResultCode() {
        return this._resultData.getResultCode();
    }

    public String getErrorMessage() {
        return this._resultData.getErrorMessage();
    }
}
