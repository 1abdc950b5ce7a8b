package kr.co.welnonor.eform.information;

import java.io.Serializable;
import java.util.ArrayList;

import kr.co.welnonor.eform.type.enumtype.ResultCode;

/**
 * CLIP e-Form Viewer 가 콘텐트 프로바이더로 돌려주는 처리 결과
 */
public class ResultData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ResultCode _resultCode;
    private final int _formOpenSequence;
    private final ArrayList<String> _imagePath;
    private final String _tempFilePath;
    private final String _audioPath;
    private final String _errorMessage;
    private String _dataXml;

    /**
     * @param resultCode       결과 코드
     * @param formOpenSequence 결과를 보낸 서식의 open-sequence (1부터 시작)
     * @param imagePath        저장된 페이지 이미지 경로
     * @param tempFilePath     임시 문서 경로
     * @param audioPath        녹음 파일 경로
     * @param errorMessage     비정상 종료 메세지
     */
    public ResultData(ResultCode resultCode, int formOpenSequence, ArrayList<String> imagePath, String tempFilePath, String audioPath, String errorMessage) {
        this._resultCode = resultCode;
        this._formOpenSequence = formOpenSequence;
        this._imagePath = imagePath;
        this._tempFilePath = tempFilePath;
        this._audioPath = audioPath;
        this._errorMessage = errorMessage;
    }

    public ResultCode getResultCode() {
        return _resultCode;
    }

    public int getFormOpenSequence() {
        return _formOpenSequence;
    }

    public ArrayList<String> getImagePath() {
        return _imagePath;
    }

    public String getTempFilePath() {
        return _tempFilePath;
    }

    public String getAudioPath() {
        return _audioPath;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public String getDataXml() {
        return _dataXml;
    }

    public void setDataXml(String dataXml) {
        this._dataXml = dataXml;
    }
}
