/*
 * Wraps the ResultData of a save or temporary save and reads each getter straight through to it,
 * so a data XML set on that ResultData later shows here too.
 */
package kr.co.welnonor.eform.event;

import java.util.ArrayList;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

/**
 * CLIP e-Form Viewer 처리 결과 (저장, 임시저장) 이벤트 인자
 */
public class ResultEventArgs {
    private final ResultData _resultData;

    public ResultEventArgs(ResultData resultData) {
        this._resultData = resultData;
    }

    public ResultCode getResultCode() {
        return this._resultData.getResultCode();
    }

    /**
     * @return 결과를 보낸 서식의 open-sequence (1부터 시작)
     */
    public int getFormOpenSequence() {
        return this._resultData.getFormOpenSequence();
    }

    public String getDataXml() {
        return this._resultData.getDataXml();
    }

    /**
     * Returns the very list the ResultData was built with, not a copy.
     */
    public ArrayList<String> getImagePath() {
        return this._resultData.getImagePath();
    }

    public String getTempFilePath() {
        return this._resultData.getTempFilePath();
    }

    public String getAudioPath() {
        return this._resultData.getAudioPath();
    }
}
