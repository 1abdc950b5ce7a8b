/*
 * Holds the run-time settings of a form viewer as one mutable bean with preset defaults, and
 * converts them to and from a flat JSON object whose keys are the setter names, for example
 * "setTopToolbarVisible". The JSON constructor hands its text to initializeRunOption, which
 * overwrites every option field (the last six only when their keys are present) and throws on the
 * first missing required key. getJson writes every field back out, then lays the extra pairs
 * collected by appendJson over them. Between the two, callers read and change options through
 * plain getters and setters that do no checking. The list of save types is the one option kept in
 * encoded form: comma-joined names that are parsed again on each read.
 */
package kr.co.welnonor.eform.information;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.welnonor.eform.type.enumtype.LogLevel;
import kr.co.welnonor.eform.type.enumtype.Position;
import kr.co.welnonor.eform.type.enumtype.SaveType;
import kr.co.welnonor.eform.type.enumtype.ScreenOrientation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are plain mutable holders with no synchronization. Each field initializer gives the
 * value a no-arg instance starts with. No setter or numeric read checks a range, so zero, negative
 * or empty values pass through unchanged. Because _jsonMap is an instance field, extra pairs added
 * to one object never appear in another object's output.
 */
public class RunOption {

    /**
     * Encoded form of the save types given to setPreventSaveAtInitializationError: constant
     * strings joined by single commas, e.g. "A,B". It starts as null, which the getter turns into
     * an empty list and which getJson omits, since org.json's put drops a key whose value is null.
     * The parser copies text into it without checking it, so a bad name only surfaces later, as an
     * IllegalArgumentException from the getter.
     */
    private String _preventSaveAtInitializationError;
    /**
     * Extra key-value pairs from appendJson, kept only for output. getJson writes them after all
     * fixed keys, so an entry named like a fixed key, such as "setLogLevel", replaces that option
     * in the JSON text while the field itself keeps its value. The parser never fills this map, so
     * extras do not survive a getJson-then-constructor round trip.
     */
    private HashMap<String, Object> _jsonMap = new HashMap<String, Object>();


    /**
     * Setting 기본값은 필요시 수정할 수 있습니다.
     */
    public RunOption() {

    }


    /**
     * constructor 입니다.
     *
     * @param runOptionJson
     */
    public RunOption(String runOptionJson) throws JSONException {
        // Parsing happens inside the constructor. A JSONException for malformed text or a missing
        // required key, or an IllegalArgumentException from an enum valueOf, means no instance is
        // returned, and fields already assigned are never seen. With this constructor, the field
        // initializers survive only for the six optional keys when those are absent.
        initializeRunOption(runOptionJson);
    }

    /**
     * 상단 툴바 사용여부 설정
     */
    private boolean _topToolbarVisible = true;

    /**
     * 하단 툴바 사용여부 설정
     */
    private boolean _bottomToolbarVisible = true;

    /**
     * 더블 터치로 툴바 숨김 기능을 사용할지의 여부 True : 더블 터치로 이벤트를 사용한다. False : 더블 터치로 상단에 있는 툴바의 열기/접기 이벤트를 사용하지 않는다.
     */
    private boolean _toolbarDoubleTapHide = true;

    /**
     * 필기 모드에서 하단 툴바 버튼이 보이는지의 여부 설정
     */
    private boolean _bottomToolbarButtonsVisibleOnPenDrawMode = false;

    /**
     * 서식 저장 버튼 사용여부 설정
     */
    @Deprecated
    private boolean _topToolbarSaveButtonVisible = true;

    /**
     * 임시 저장 버튼 사용여부 설정
     */
    @Deprecated
    private boolean _topToolbarTempSaveButtonVisible = true;

    /**
     * 필기 전환 버튼 사용여부 설정
     */
    @Deprecated
    private boolean _topToolbarDrawingToggleButtonVisible = true;

    /**
     * 녹음 버튼 시각화 설정
     */
    @Deprecated
    private boolean _topToolbarRecordButtonVisible = false;

    /**
     * 서식 저장 버튼 이름 설정
     */
    @Deprecated
    private String _topToolbarSaveButtonText = "";

    /**
     * 임시 저장 버튼 이름 설정
     */
    @Deprecated
    private String _topToolbarTempSaveButtonText = "";

    /**
     * 나가기 버튼 이름 설정
     */
    @Deprecated
    private String _topToolbarExitButtonText = "";

    /**
     * 다음 문서 열기 버튼의 표시여부 설정
     */
    @Deprecated
    private String _nextDocumentOpenDialogButtonsVisible = "{\"savemove\":\"true\",\"tempsavemove\":\"true\",\"move\":\"true\"}";

    /**
     * 상단 툴바 버튼에 대한 설정
     */
    @Deprecated
    private String _topToolbarButton = "";

    /**
     * 필수 입력 오류 메시지 표시 타이틀의 문자열 설정
     */
    @Deprecated
    private String _requiredErrorPopupTitle = "";

    /**
     * 다음 문서 열기버튼 클릭시 발생하는 대화상자의 버튼 설정
     */
    @Deprecated
    private String _moveNextFormConfirmButton = "";

    /**
     * 대화상자 메시지 설정
     */
    @Deprecated
    private String _dialogMessage = "";

    /**
     * 화면 방향 설정/반환
     */
    private ScreenOrientation _screenOrientation = ScreenOrientation.Sensor;

    /**
     * 화면이 이동 되었을 때 표시 하는 페이지 번호 팝업의 표시여부 설정
     */
    private boolean _showNumberPopupOnPageMove = true;

    /**
     * 첫 페이지 로드 여부 설정
     */
    private boolean _firstPageLoad = false;

    /**
     * 페이지 터치를 활성화 할지의 여부 설정
     */
    private boolean _pageTouchEnable = true;

    /**
     * 최초 문서의 크기를 설정
     */
    private float _defaultZoomRate = (float) -1;

    /**
     * 문서를 Scroll 하였을 때, 문서를 원래의 위치로 돌려 놓을지의 여부 설정
     */
    private boolean _initializeScrollOnPageMove = false;

    /**
     * 문서를 Scale 하였을 때, 문서를 원래의 크기로 돌려 놓을지의 여부 설정
     */
    private boolean _initializeScaleOnPageMove = false;

    /**
     * 사용될 파라미터에 대한 기본 값을 삭제할 여부 설정
     */
    private boolean _parameterDefaultValueClear = true;

    /**
     * 로그 레벨 설정 / 반환
     */
    private LogLevel _logLevel = LogLevel.ERROR;

    /**
     * 로그 작성여부 설정 / 반환
     */
    private boolean _fosLogging = false;

    /**
     * 캐쉬의 사용여부 설정 / 반환
     */
    private boolean _useCaching = false;

    /**
     * 서식 저장시 사용자에게 확인 메시지를 전달할 것인지의 여부 설정
     */
    private boolean _useSaveConfirmDialog = true;

    /**
     * 임시 저장시 사용자에게 확인 메시지를 전달할 것인지의 여부 설정
     */
    private boolean _useTempSaveConfirmDialog = true;

    /**
     * 임시 저장2 버튼을 누른 경우 사용자 확인 메시지를 사용할지의 여부 설정
     */
    private boolean _useTempSave2ConfirmDialog = true;

    /**
     * 나가기시 사용자에게 확인 메시지를 전달할 것인지의 여부 설정
     */
    private boolean _useExitConfirmDialog = true;

    /**
     * 일반 저장시 dataXml을 반환 받을지의 여부 설정
     */
    private boolean _returnDataXmlOnSave = true;

    /**
     * 일반 저장시 이미지 데이터를 반환 받을지의 여부 설정
     */
    private boolean _returnImageOnSave = true;

    /**
     * 일반 저장시 PDF를 반환 받을지의 여부 설정
     */
    private boolean _returnPdfOnSave = false;

    /**
     * 임시 저장시 dataXml을 반환 받을지의 여부 설정
     */
    private boolean _returnDataXmlOnTempSave = false;

    /**
     * 임시 저장2에서 dataXml을 반환 받을지의 여부 설정
     */
    private boolean _returnDataXmlOnTempSave2 = false;

    /**
     * 임시 저장시 이미지 데이터를 반환 받을지의 여부 설정
     */
    private boolean _returnImageOnTempSave = false;

    /**
     * 임시 저장 2 에서 이미지 데이터를 반환 받을지의 여부 설정
     */
    private boolean _returnImageOnTempSave2 = false;

    /**
     * dataXml에 필기 데이터를 포함할지의 여부 설정
     */
    private boolean _includesDrawingOnDataXml = true;

    /**
     * PDF를 생성하기 위한 라이브러리의 이름 설정
     */
    private String _pdfLibraryName = "";

    /**
     * 저장될 이미지의 형식 설정
     */
    private String _imageSaveOption = "";

    /**
     * [저장] 시 dataXml을 파일로 저장할지의 여부 설정
     */
    private boolean _dataXmlSaveAsFileOnSave = true;

    /**
     * [임시 저장] 시 dataXml을 파일로 저장할지의 여부 설정
     */
    private boolean _dataXmlSaveAsFileOnTempSave = true;

    /**
     * 임시 저장 2 시 dataXml을 파일로 저장할지의 여부 설정
     */
    private boolean _dataXmlSaveAsFileOnTempSave2 = true;

    /**
     * 임시 저장 문서에 필기 데이터 포함 여부를 설정/반환한다.
     */
    private boolean _includesDrawingOnTempDocument = true;

    /**
     * 서식 저장시 파일 이름으로 사용할 Parameter 설정
     */
    private String _parameterAsFileNameOnSave = "";

    /**
     * 필기 펜 설정
     */
    private String _drawingPen = "";

    /**
     * 화면 캡쳐 방지 여부 설정
     */
    private boolean _preventScreenCapture = false;

    /**
     * 접속을 시도 할 때, 대기할 시간을 설정
     */
    private int _urlConnectTimeoutInMilisecond = 5000;

    /**
     * PDF 저장 시, 비밀번호를 설정할지의 여부
     */
    private boolean _usePasswordOnPdfSave = false;

    /**
     * _usePasswordOnPdfSave 가 true일 때, PDF의 비밀번호 설정
     */
    private String _passwordOnPdfSave = "";

    /**
     * 서식 저장시 생성되는 dataXml 에 변경된 폼 정보를 포함해서 저장할 것인지의 여부 설정
     */
    private boolean _includesChangedFormOnDataXml = false;

    /**
     * 녹음 파일을 여러 파트로 나누어 저장할지의 여부 설정
     */
    private boolean _saveRecordFileIntoMultipleParts = false;

    /**
     * 임시 저장 시 _secure16ByteKey 옵션에 지정한 키값으로 파일 암호화를 적용 할 지의 여부를 설정
     */
    private boolean _secureTempSave = false;

    /**
     * 일반 저장 시 _secure16ByteKey 옵션에 지정한 키값으로 파일 암호화를 적용 할 지의 여부를 설정
     */
    private boolean _secureSave = false;

    /**
     * 암호화된 임시 파일을 생성한 기기에서만 열 수 있도록 할지의 여부 설정
     */
    private boolean _openOnlyDeviceGeneratesAnSecureTempFile = false;

    /**
     * 저장 파일 암호화에 사용할 16Byte Key 설정
     */
    private String _secure16ByteKey = "";

    /**
     * 문서를 읽어 올 때 로컬에 저장된 임시 저장 파일의 유무를 체크할지의 여부 설정
     */
    private boolean _checkTempSaveFileWhenDocumentLoad = false;

    /**
     * 서식 저장시 임시 문서를 반환 받을지의 여부를 설정한다.
     */
    private boolean _returnTempDocumentOnSave = false;

    /**
     * 서식 저장 후 로컬에 임시 저장된 파일 삭제 여부를 설정
     */
    private boolean _deleteLocalTempFileOnSave = false;

    /**
     * dataXml에 데이터 필드 설명을 포함할지의 여부를 설정
     */
    private boolean _includesDataFieldDescriptionOnDataXml = false;

    /**
     * Finger type 터치 사용 제한 여부 설정/반환 DATA = {"ELEMENT_TYPE":"true", ...}
     */
    private String _preventFingerTouchEvent = "{\"signature\" : \"false\"}";

    /**
     * 외부에서 정의한 컨트롤의 경로 설정
     */
    private String _externalControlDefinedPath = "";

    /**
     * 연계 업체 정보를 설정
     */
    private String _collaborativeCompanyInformation = "";

    /**
     * 임시 저장시 필수 입력 요소의 입력 여부 체크 여부 설정
     */
    private boolean _requiredCheckOnTempSave = false;

    /**
     * 임시 저장 2 시 필수 입력 요소의 입력 여부 체크 여부 설정
     */
    private boolean _requiredCheckOnTempSave2 = false;

    /**
     * 임시 저장시 임시 문서를 반환 받을지의 여부를 설정
     */
    private boolean _returnTempDocumentOnTempSave = true;

    /**
     * 임시 저장 2 에서 임시 문서를 반환 받을지의 여부를 설정
     */
    private boolean _returnTempDocumentOnTempSave2 = true;

    /**
     * 임시 저장 파일을 앱 전용 폴더에 저장할지의 여부 설정
     */
    private boolean _tempFileSaveOnPrivateFolder = false;

    /**
     * 저장 후 다음 문서 열기 대화상자를 사용할지의 여부 설정
     */
    private boolean _useNextDocumentOpenDialogAfterSave = true;

    /**
     * dataXml를 압축 형태로 로컬 폴더에 저장 할건지 정한다.
     */
    private boolean _dataXmlCompressionSave = false;

    /**
     * 문서 로딩에 실패했을 때 다시 읽기 대화상자를 사용할지 여부를 결정한다.
     */
    private boolean _useReLoadDialogOnDocumentLoadFail = false;

    /**
     * 자동 임시 저장 기능을 사용 할 것인지의 여부 설정
     */
    private boolean _autoTempSave = false;

    /**
     * _autoTempSave 가 true 일 때, 몇 초마다 임시 저장할지를 결정한다. 값은 second 단위로 설정한다.
     */
    private int _autoTempSaveTimeInSecond = 600;

    /**
     * 문서의 마지막 페이지에서 다음 페이지 이동 시 서식 저장 작업을 수행할 것인지의 여부 설정
     */
    private boolean _callSaveEventOnNextPageMoveAtLastPage = false;

    /**
     * 필수 입력 오류 팝업의 내용에 줄바꿈 기능을 지원할지의 여부 설정
     */
    private boolean _enableRequiredErrorPopupContentsLineFeed = true;

    /**
     * 첨부 페이지에서 카메라를 사용할지의 여부를 설정
     */
    private boolean _useCameraAttachPage = false;

    /**
     * 보안 키보드 사용 여부 및 사용할 보안 키패드에 대한 설정
     */
    private String _securityKeyboardOption = "";

    /**
     * 입력 순서 버튼을 아이콘으로 표시할 지의 여부를 설정한다.
     */
    private boolean _iconModeToInputOrderButton = false;

    /**
     * 서명 버튼을 아이콘으로 표시할 지의 여부를 설정한다.
     */
    private boolean _iconModeToSignatureButton = false;

    /**
     * 오늘 날짜를 기준으로 지정한 일수가 지난 앱 전용 폴더의 임시 파일을 삭제 처리 한다.
     */
    private int _deletePrivateTempFilesForDaysFromToday = -1;

    /**
     * 전체 UI 테마를 변경하거나 부분적인 색상 설정을 하는 경우 지정한다. 예) {"versiontype": "1","backgroundcolor": "#f0f3fa","buttoncolor": "#4a7ebb"}
     */
    private String _uiStyle = "";

    /**
     * 서식 저장 시 ,필수입력 검사보다 저장 여부 질문을 먼저 진행할 것인지의 여부 설정
     */
    private boolean _displaySaveConfirmDialogBeforeRequiredCheck = true;

    /**
     * 항상 필수 입력 요소를 표시할지의 여부 설정
     */
    private boolean _alwaysDisplayRequiredInput = false;

    /**
     * ATTACH PAGE 위치 설정 / 반환
     */
    private Position _attachPagePosition = Position.Confirm;

    /**
     * PAGE TEMPLATE 위치 설정 / 반환
     */
    private Position _pageTemplatePosition = Position.Confirm;

    /**
     * ATTACH PAGE 일 때, 배경(서식) 화면 표시 여부 설정
     */
    private boolean _backgroundVisibleAtAttachPage = false;

    /**
     * 새 파일을 열 때 로컬 임시 파일을 삭제할지의 여부 설정
     */
    private boolean _deleteLocalTempFileOnNewFileOpen = false;


    /**
     * Read from and written to the JSON key "setTopToolbarVisible", which the parser requires. As
     * with every required key, a missing value, or one that is neither a boolean nor the text true
     * or false, makes the JSON constructor throw JSONException.
     */
    public boolean isTopToolbarVisible() {
        return _topToolbarVisible;
    }

    public void setTopToolbarVisible(boolean topToolbarVisible) {
        _topToolbarVisible = topToolbarVisible;
    }

    /**
     * Independent of the top toolbar flag: nothing in this class ties the two together, so both
     * can be false at once. JSON key "setBottomToolbarVisible", required.
     */
    public boolean isBottomToolbarVisible() {
        return _bottomToolbarVisible;
    }

    public void setBottomToolbarVisible(boolean bottomToolbarVisible) {
        this._bottomToolbarVisible = bottomToolbarVisible;
    }

    /**
     * Plain flag under "setToolbarDoubleTapHide". The setter does not look at the toolbar
     * visibility flags, so any combination is stored as given.
     */
    public boolean isToolbarDoubleTapHide() {
        return _toolbarDoubleTapHide;
    }

    public void setToolbarDoubleTapHide(boolean toolbarDoubleTapHide) {
        _toolbarDoubleTapHide = toolbarDoubleTapHide;
    }

    /**
     * JSON key "setBottomToolbarButtonsVisibleOnPenDrawMode", required. Its default is false, the
     * opposite of the two toolbar visibility flags.
     */
    public boolean isBottomToolbarButtonsVisibleOnPenDrawMode() {
        return _bottomToolbarButtonsVisibleOnPenDrawMode;
    }

    public void setBottomToolbarButtonsVisibleOnPenDrawMode(boolean bottomToolbarButtonsVisibleOnPenDrawMode) {
        _bottomToolbarButtonsVisibleOnPenDrawMode = bottomToolbarButtonsVisibleOnPenDrawMode;
    }

    /**
     * Parsed with ScreenOrientation.valueOf on the string under "setScreenOrientation", so the
     * text must match a constant name exactly, case included, or the constructor throws
     * IllegalArgumentException rather than JSONException. getJson puts the enum object itself.
     * Setting null here removes the key from the output, and that output then fails to parse.
     */
    public ScreenOrientation getScreenOrientation() {
        return _screenOrientation;
    }

    public void setScreenOrientation(ScreenOrientation _screenOrientation) {
        this._screenOrientation = _screenOrientation;
    }

    /**
     * JSON key "setShowNumberPopupOnPageMove", required boolean. The default true applies only to
     * the no-arg constructor.
     */
    public boolean isShowNumberPopupOnPageMove() {
        return _showNumberPopupOnPageMove;
    }

    public void setShowNumberPopupOnPageMove(boolean showNumberPopupOnPageMove) {
        _showNumberPopupOnPageMove = showNumberPopupOnPageMove;
    }

    /**
     * JSON key "setFirstPageLoad", required boolean, default false.
     */
    public boolean isFirstPageLoad() {
        return _firstPageLoad;
    }

    public void setFirstPageLoad(boolean firstPageLoad) {
        _firstPageLoad = firstPageLoad;
    }

    /**
     * JSON key "setPageTouchEnable", required boolean. Nothing here links it to the touch rules
     * held in getPreventFingerTouchEvent.
     */
    public boolean isPageTouchEnable() {
        return _pageTouchEnable;
    }

    public void setPageTouchEnable(boolean pageTouchEnable) {
        _pageTouchEnable = pageTouchEnable;
    }

    /**
     * Stored as a float but parsed with getDouble and narrowed, then written by getJson through
     * put(String, double) after widening. Widening a float to double is exact, so 1.2f is written
     * as 1.2000000476837158 and reads back as the same 1.2f. A NaN or infinite value set here
     * makes getJson throw JSONException, because org.json rejects those numbers.
     */
    public float getDefaultZoomRate() {
        return _defaultZoomRate;
    }

    public void setDefaultZoomRate(float defaultZoomRate) {
        _defaultZoomRate = defaultZoomRate;
    }

    /**
     * JSON key "setInitializeScrollOnPageMove", required. It is a separate field from the scale
     * flag below, so each can be set on its own.
     */
    public boolean isInitializeScrollOnPageMove() {
        return _initializeScrollOnPageMove;
    }

    public void setInitializeScrollOnPageMove(boolean initializeScrollOnPageMove) {
        _initializeScrollOnPageMove = initializeScrollOnPageMove;
    }

    /**
     * JSON key "setInitializeScaleOnPageMove", required boolean.
     */
    public boolean isInitializeScaleOnPageMove() {
        return _initializeScaleOnPageMove;
    }

    public void setInitializeScaleOnPageMove(boolean initializeScaleOnPageMove) {
        _initializeScaleOnPageMove = initializeScaleOnPageMove;
    }

    /**
     * JSON key "setParameterDefaultValueClear", required boolean, default true.
     */
    public boolean isParameterDefaultValueClear() {
        return _parameterDefaultValueClear;
    }

    public void setParameterDefaultValueClear(boolean parameterDefaultValueClear) {
        _parameterDefaultValueClear = parameterDefaultValueClear;
    }

    /**
     * Parsed with LogLevel.valueOf from the string under "setLogLevel", so the text must be an
     * exact constant name. The default LogLevel.ERROR applies only to the no-arg constructor. A
     * null set here drops the key from getJson output.
     */
    public LogLevel getLogLevel() {
        return _logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        _logLevel = logLevel;
    }

    /**
     * JSON key "setFosLogging", required. It is stored independently of getLogLevel, and changing
     * one never alters the other.
     */
    public boolean isFosLogging() {
        return _fosLogging;
    }

    public void setFosLogging(boolean _fosLogging) {
        this._fosLogging = _fosLogging;
    }

    public boolean isUseCaching() {
        return _useCaching;
    }

    public void setUseCaching(boolean useCaching) {
        _useCaching = useCaching;
    }

    /**
     * JSON key "setUseSaveConfirmDialog", required. It is stored apart from
     * isDisplaySaveConfirmDialogBeforeRequiredCheck, and this class relates the two in no way.
     */
    public boolean isUseSaveConfirmDialog() {
        return _useSaveConfirmDialog;
    }

    public void setUseSaveConfirmDialog(boolean _useSaveConfirmDialog) {
        this._useSaveConfirmDialog = _useSaveConfirmDialog;
    }

    /**
     * Normal save, temp save and temp save 2 each have their own confirm flag. This one uses the
     * key "setUseTempSaveConfirmDialog", and all three default to true.
     */
    public boolean isUseTempSaveConfirmDialog() {
        return _useTempSaveConfirmDialog;
    }

    public void setUseTempSaveConfirmDialog(boolean _useTempSaveConfirmDialog) {
        this._useTempSaveConfirmDialog = _useTempSaveConfirmDialog;
    }

    /**
     * Confirm flag for temp save 2 under "setUseTempSave2ConfirmDialog", required like the other
     * two.
     */
    public boolean isUseTempSave2ConfirmDialog() {
        return _useTempSave2ConfirmDialog;
    }

    public void setUseTempSave2ConfirmDialog(boolean _useTempSave2ConfirmDialog) {
        this._useTempSave2ConfirmDialog = _useTempSave2ConfirmDialog;
    }

    /**
     * JSON key "setUseExitConfirmDialog", required boolean.
     */
    public boolean isUseExitConfirmDialog() {
        return _useExitConfirmDialog;
    }

    public void setUseExitConfirmDialog(boolean _useExitConfirmDialog) {
        this._useExitConfirmDialog = _useExitConfirmDialog;
    }

    /**
     * Return flags for the normal save: dataXml and image default to true, PDF to false. The keys
     * "setReturnDataXmlOnSave", "setReturnImageOnSave" and "setReturnPdfOnSave" are all required.
     */
    public boolean isReturnDataXmlOnSave() {
        return _returnDataXmlOnSave;
    }

    public void setReturnDataXmlOnSave(boolean _returnDataXmlOnSave) {
        this._returnDataXmlOnSave = _returnDataXmlOnSave;
    }

    public boolean isReturnImageOnSave() {
        return _returnImageOnSave;
    }

    public void setReturnImageOnSave(boolean _returnImageOnSave) {
        this._returnImageOnSave = _returnImageOnSave;
    }

    /**
     * The PDF-related options (library name, password flag and password) are separate fields, so
     * turning this on sets none of them.
     */
    public boolean isReturnPdfOnSave() {
        return _returnPdfOnSave;
    }

    public void setReturnPdfOnSave(boolean _returnPdfOnSave) {
        this._returnPdfOnSave = _returnPdfOnSave;
    }

    /**
     * The temp save and temp save 2 return flags default to false, unlike the normal-save dataXml
     * and image flags, which default to true. Each has its own required key.
     */
    public boolean isReturnDataXmlOnTempSave() {
        return _returnDataXmlOnTempSave;
    }

    public void setReturnDataXmlOnTempSave(boolean _returnDataXmlOnTempSave) {
        this._returnDataXmlOnTempSave = _returnDataXmlOnTempSave;
    }

    public boolean isReturnDataXmlOnTempSave2() {
        return _returnDataXmlOnTempSave2;
    }

    public void setReturnDataXmlOnTempSave2(boolean _returnDataXmlOnTempSave2) {
        this._returnDataXmlOnTempSave2 = _returnDataXmlOnTempSave2;
    }

    public boolean isReturnImageOnTempSave() {
        return _returnImageOnTempSave;
    }

    public void setReturnImageOnTempSave(boolean _returnImageOnTempSave) {
        this._returnImageOnTempSave = _returnImageOnTempSave;
    }

    public boolean isReturnImageOnTempSave2() {
        return _returnImageOnTempSave2;
    }

    public void setReturnImageOnTempSave2(boolean _returnImageOnTempSave2) {
        this._returnImageOnTempSave2 = _returnImageOnTempSave2;
    }

    /**
     * JSON key "setIncludesDrawingOnDataXml". It is separate from isIncludesDrawingOnTempDocument,
     * so drawing data can be included in one output and not the other.
     */
    public boolean isIncludesDrawingOnDataXml() {
        return _includesDrawingOnDataXml;
    }

    public void setIncludesDrawingOnDataXml(boolean _includesDrawingOnDataXml) {
        this._includesDrawingOnDataXml = _includesDrawingOnDataXml;
    }

    /**
     * String read with getString from "setPdfLibraryName". The default is an empty string, and the
     * class does not check the name.
     */
    public String getPdfLibraryName() {
        return _pdfLibraryName;
    }

    public void setPdfLibraryName(String _pdfLibraryName) {
        this._pdfLibraryName = _pdfLibraryName;
    }

    /**
     * String from "setImageSaveOption", stored as given without parsing.
     */
    public String getImageSaveOption() {
        return _imageSaveOption;
    }

    public void setImageSaveOption(String _imageSaveOption) {
        this._imageSaveOption = _imageSaveOption;
    }

    /**
     * There is one flag per save kind (save, temp save, temp save 2), all defaulting to true. The
     * deprecated setDataXmlSaveAsFile also writes the normal-save flag here.
     */
    public boolean isDataXmlSaveAsFileOnSave() {
        return _dataXmlSaveAsFileOnSave;
    }

    public void setDataXmlSaveAsFileOnSave(boolean _dataXmlSaveAsFileOnSave) {
        this._dataXmlSaveAsFileOnSave = _dataXmlSaveAsFileOnSave;
    }

    public boolean isDataXmlSaveAsFileOnTempSave() {
        return _dataXmlSaveAsFileOnTempSave;
    }

    public void setDataXmlSaveAsFileOnTempSave(boolean _dataXmlSaveAsFileOnTempSave) {
        this._dataXmlSaveAsFileOnTempSave = _dataXmlSaveAsFileOnTempSave;
    }

    public boolean isDataXmlSaveAsFileOnTempSave2() {
        return _dataXmlSaveAsFileOnTempSave2;
    }

    public void setDataXmlSaveAsFileOnTempSave2(boolean _dataXmlSaveAsFileOnTempSave2) {
        this._dataXmlSaveAsFileOnTempSave2 = _dataXmlSaveAsFileOnTempSave2;
    }

    /**
     * JSON key "setIncludesDrawingOnTempDocument", required boolean.
     */
    public boolean isIncludesDrawingOnTempDocument() {
        return _includesDrawingOnTempDocument;
    }

    public void setIncludesDrawingOnTempDocument(boolean _includesDrawingOnTempDocument) {
        this._includesDrawingOnTempDocument = _includesDrawingOnTempDocument;
    }

    /**
     * Holds a parameter name as a plain string under "setParameterAsFileNameOnSave", empty by
     * default.
     */
    public String getParameterAsFileNameOnSave() {
        return _parameterAsFileNameOnSave;
    }

    public void setParameterAsFileNameOnSave(String _parameterAsFileNameOnSave) {
        this._parameterAsFileNameOnSave = _parameterAsFileNameOnSave;
    }

    /**
     * String under "setDrawingPen", passed through without parsing.
     */
    public String getDrawingPen() {
        return _drawingPen;
    }

    public void setDrawingPen(String _drawingPen) {
        this._drawingPen = _drawingPen;
    }

    /**
     * JSON key "setPreventScreenCapture", required boolean.
     */
    public boolean isPreventScreenCapture() {
        return _preventScreenCapture;
    }

    public void setPreventScreenCapture(boolean _preventScreenCapture) {
        this._preventScreenCapture = _preventScreenCapture;
    }

    /**
     * Timeout in milliseconds, parsed with getInt from "setUrlConnectTimeoutInMilisecond". The
     * default 5000 is five seconds. No lower bound is enforced, so zero or a negative number is
     * stored as given.
     */
    public int getUrlConnectTimeoutInMilisecond() {
        return _urlConnectTimeoutInMilisecond;
    }

    public void setUrlConnectTimeoutInMilisecond(int _urlConnectTimeoutInMilisecond) {
        this._urlConnectTimeoutInMilisecond = _urlConnectTimeoutInMilisecond;
    }

    /**
     * Password text under "setPasswordOnPdfSave". It is stored regardless of
     * isUsePasswordOnPdfSave, because the two are independent fields.
     */
    public String getPasswordOnPdfSave() {
        return _passwordOnPdfSave;
    }

    public void setPasswordOnPdfSave(String _passwordOnPdfSave) {
        this._passwordOnPdfSave = _passwordOnPdfSave;
    }

    /**
     * Flag under "setUsePasswordOnPdfSave". Setting it does not check that getPasswordOnPdfSave is
     * non-empty.
     */
    public boolean isUsePasswordOnPdfSave() {
        return _usePasswordOnPdfSave;
    }

    public void setUsePasswordOnPdfSave(boolean _usePasswordOnPdfSave) {
        this._usePasswordOnPdfSave = _usePasswordOnPdfSave;
    }

    /**
     * JSON key "setIncludesChangedFormOnDataXml", required boolean.
     */
    public boolean isIncludesChangedFormOnDataXml() {
        return _includesChangedFormOnDataXml;
    }

    public void setIncludesChangedFormOnDataXml(boolean _includesChangedFormOnDataXml) {
        this._includesChangedFormOnDataXml = _includesChangedFormOnDataXml;
    }

    /**
     * The setter's parameter name differs from the field, but it writes
     * _saveRecordFileIntoMultipleParts, which is stored under
     * "setSaveRecordFileIntoMultipleParts".
     */
    public boolean isSaveRecordFileIntoMultipleParts() {
        return _saveRecordFileIntoMultipleParts;
    }

    public void setSaveRecordFileIntoMultipleParts(boolean saveAudioFileIntoMultipleParts) {
        this._saveRecordFileIntoMultipleParts = saveAudioFileIntoMultipleParts;
    }

    /**
     * Encryption switches for temp save and normal save, each required in JSON. Neither setter
     * checks that getSecure16ByteKey holds a key.
     */
    public boolean isSecureTempSave() {
        return _secureTempSave;
    }

    public void setSecureTempSave(boolean _secureTempSave) {
        this._secureTempSave = _secureTempSave;
    }

    public boolean isSecureSave() {
        return _secureSave;
    }

    public void setSecureSave(boolean _secureSave) {
        this._secureSave = _secureSave;
    }

    /**
     * JSON key "setOpenOnlyDeviceGeneratesAnSecureTempFile", required boolean, stored apart from
     * isSecureTempSave.
     */
    public boolean isOpenOnlyDeviceGeneratesAnSecureTempFile() {
        return _openOnlyDeviceGeneratesAnSecureTempFile;
    }

    public void setOpenOnlyDeviceGeneratesAnSecureTempFile(boolean _openOnlyDeviceGeneratesAnSecureTempFile) {
        this._openOnlyDeviceGeneratesAnSecureTempFile = _openOnlyDeviceGeneratesAnSecureTempFile;
    }

    /**
     * Key text kept as a String under "setSecure16ByteKey". Its length is not checked by this
     * class.
     */
    public String getSecure16ByteKey() {
        return _secure16ByteKey;
    }

    public void setSecure16ByteKey(String secure16ByteKey) {
        this._secure16ByteKey = secure16ByteKey;
    }

    /**
     * JSON key "setCheckTempSaveFileWhenDocumentLoad", required boolean.
     */
    public boolean isCheckTempSaveFileWhenDocumentLoad() {
        return _checkTempSaveFileWhenDocumentLoad;
    }

    public void setCheckTempSaveFileWhenDocumentLoad(boolean _checkTempSaveFileWhenDocumentLoad) {
        this._checkTempSaveFileWhenDocumentLoad = _checkTempSaveFileWhenDocumentLoad;
    }

    /**
     * JSON key "setReturnTempDocumentOnSave". It defaults to false, while the two temp save
     * variants default to true.
     */
    public boolean isReturnTempDocumentOnSave() {
        return _returnTempDocumentOnSave;
    }

    public void setReturnTempDocumentOnSave(boolean _returnTempDocumentOnSave) {
        this._returnTempDocumentOnSave = _returnTempDocumentOnSave;
    }

    /**
     * JSON key "setDeleteLocalTempFileOnSave". A separate flag,
     * isDeleteLocalTempFileOnNewFileOpen, covers opening a new file and is optional in JSON.
     */
    public boolean isDeleteLocalTempFileOnSave() {
        return _deleteLocalTempFileOnSave;
    }

    public void setDeleteLocalTempFileOnSave(boolean _deleteLocalTempFileOnSave) {
        this._deleteLocalTempFileOnSave = _deleteLocalTempFileOnSave;
    }

    /**
     * JSON key "setIncludesDataFieldDescriptionOnDataXml", required boolean.
     */
    public boolean isIncludesDataFieldDescriptionOnDataXml() {
        return _includesDataFieldDescriptionOnDataXml;
    }

    public void setIncludesDataFieldDescriptionOnDataXml(boolean _includesDataFieldDescriptionOnDataXml) {
        this._includesDataFieldDescriptionOnDataXml = _includesDataFieldDescriptionOnDataXml;
    }

    /**
     * Kept as raw JSON text and not parsed here. The default is an object with the single key
     * "signature" mapped to the string "false". getJson writes it as a string value, so it appears
     * with escaped quotes in the output rather than as a nested object.
     */
    public String getPreventFingerTouchEvent() {
        return _preventFingerTouchEvent;
    }

    public void setPreventFingerTouchEvent(String _preventFingerTouchEvent) {
        this._preventFingerTouchEvent = _preventFingerTouchEvent;
    }

    /**
     * String under "setCollaborativeCompanyInformation", stored as given.
     */
    public String getCollaborativeCompanyInformation() {
        return _collaborativeCompanyInformation;
    }

    public void setCollaborativeCompanyInformation(String _collaborativeCompanyInformation) {
        this._collaborativeCompanyInformation = _collaborativeCompanyInformation;
    }

    /**
     * String path under "setExternalControlDefinedPath". This class never opens or checks it.
     */
    public String getExternalControlDefinedPath() {
        return _externalControlDefinedPath;
    }

    public void setExternalControlDefinedPath(String externalControlDefinedPath) {
        this._externalControlDefinedPath = externalControlDefinedPath;
    }

    /**
     * JSON key "setTempFileSaveOnPrivateFolder", required boolean. The day-count option further
     * down is a separate field.
     */
    public boolean isTempFileSaveOnPrivateFolder() {
        return _tempFileSaveOnPrivateFolder;
    }

    public void setTempFileSaveOnPrivateFolder(boolean tempFileSaveOnPrivateFolder) {
        _tempFileSaveOnPrivateFolder = tempFileSaveOnPrivateFolder;
    }

    /**
     * Required-field checks for temp save 2 and temp save are separate flags, each with its own
     * required key.
     */
    public boolean isRequiredCheckOnTempSave2() {
        return _requiredCheckOnTempSave2;
    }

    public void setRequiredCheckOnTempSave2(boolean _requiredCheckOnTempSave2) {
        this._requiredCheckOnTempSave2 = _requiredCheckOnTempSave2;
    }

    /**
     * Temp-document return flags for temp save 2 and temp save both default to true. Their keys
     * are "setReturnTempDocumentOnTempSave2" and "setReturnTempDocumentOnTempSave".
     */
    public boolean isReturnTempDocumentOnTempSave2() {
        return _returnTempDocumentOnTempSave2;
    }

    public void setReturnTempDocumentOnTempSave2(boolean _returnTempDocumentOnTempSave2) {
        this._returnTempDocumentOnTempSave2 = _returnTempDocumentOnTempSave2;
    }

    /**
     * JSON key "setUseNextDocumentOpenDialogAfterSave", default true. The deprecated
     * getNextDocumentOpenDialogButtonsVisible text is a separate field that this flag does not
     * change.
     */
    public boolean isUseNextDocumentOpenDialogAfterSave() {
        return _useNextDocumentOpenDialogAfterSave;
    }

    public void setUseNextDocumentOpenDialogAfterSave(boolean _useNextDocumentOpenDialogAfterSave) {
        this._useNextDocumentOpenDialogAfterSave = _useNextDocumentOpenDialogAfterSave;
    }

    /**
     * JSON key "setDataXmlCompressionSave", required boolean.
     */
    public boolean isDataXmlCompressionSave() {
        return _dataXmlCompressionSave;
    }

    public void setDataXmlCompressionSave(boolean _dataXmlCompressionSave) {
        this._dataXmlCompressionSave = _dataXmlCompressionSave;
    }

    /**
     * JSON key "setUseReLoadDialogOnDocumentLoadFail", required boolean.
     */
    public boolean isUseReLoadDialogOnDocumentLoadFail() {
        return _useReLoadDialogOnDocumentLoadFail;
    }

    public void setUseReLoadDialogOnDocumentLoadFail(boolean useReLoadDialogOnDocumentLoadFail) {
        _useReLoadDialogOnDocumentLoadFail = useReLoadDialogOnDocumentLoadFail;
    }

    /**
     * On/off switch under "setAutoTempSave". The interval in getAutoTempSaveTimeInSecond is kept
     * even while this is false.
     */
    public boolean isAutoTempSave() {
        return _autoTempSave;
    }

    public void setAutoTempSave(boolean _autoTempSave) {
        this._autoTempSave = _autoTempSave;
    }

    /**
     * Interval in seconds, read from "setAutoTempSaveTimeInSecond" with getInt. The default 600 is
     * ten minutes. Zero and negative values are not rejected.
     */
    public int getAutoTempSaveTimeInSecond() {
        return _autoTempSaveTimeInSecond;
    }

    public void setAutoTempSaveTimeInSecond(int _autoTempSaveTimeInSecond) {
        this._autoTempSaveTimeInSecond = _autoTempSaveTimeInSecond;
    }

    /**
     * JSON key "setCallSaveEventOnNextPageMoveAtLastPage", required boolean.
     */
    public boolean isCallSaveEventOnNextPageMoveAtLastPage() {
        return _callSaveEventOnNextPageMoveAtLastPage;
    }

    public void setCallSaveEventOnNextPageMoveAtLastPage(boolean _callSaveEventOnNextPageMoveAtLastPage) {
        this._callSaveEventOnNextPageMoveAtLastPage = _callSaveEventOnNextPageMoveAtLastPage;
    }

    /**
     * JSON key "setEnableRequiredErrorPopupContentsLineFeed", default true.
     */
    public boolean isEnableRequiredErrorPopupContentsLineFeed() {
        return _enableRequiredErrorPopupContentsLineFeed;
    }

    public void setEnableRequiredErrorPopupContentsLineFeed(boolean _enableRequiredErrorPopupContentsLineFeed) {
        this._enableRequiredErrorPopupContentsLineFeed = _enableRequiredErrorPopupContentsLineFeed;
    }

    /**
     * JSON key "setUseCameraAttachPage", required boolean.
     */
    public boolean isUseCameraAttachPage() {
        return _useCameraAttachPage;
    }

    public void setUseCameraAttachPage(boolean _useCameraAttachPage) {
        this._useCameraAttachPage = _useCameraAttachPage;
    }

    /**
     * Option text under "setSecurityKeyboardOption", stored without parsing and empty by default.
     */
    public String getSecurityKeyboardOption() {
        return _securityKeyboardOption;
    }

    public void setSecurityKeyboardOption(String _securityKeyboardOption) {
        this._securityKeyboardOption = _securityKeyboardOption;
    }

    /**
     * Icon-mode flags for the input order and signature buttons. The parser reads the signature
     * key before the input order key, and getJson writes them in that same order.
     */
    public boolean isIconModeToInputOrderButton() {
        return _iconModeToInputOrderButton;
    }

    public void setIconModeToInputOrderButton(boolean _iconModeToInputOrderButton) {
        this._iconModeToInputOrderButton = _iconModeToInputOrderButton;
    }

    public boolean isIconModeToSignatureButton() {
        return _iconModeToSignatureButton;
    }

    public void setIconModeToSignatureButton(boolean _iconModeToSignatureButton) {
        this._iconModeToSignatureButton = _iconModeToSignatureButton;
    }

    /**
     * JSON key "setRequiredCheckOnTempSave", required boolean, default false.
     */
    public boolean isRequiredCheckOnTempSave() {
        return _requiredCheckOnTempSave;
    }

    public void setRequiredCheckOnTempSave(boolean _requiredCheckOnTempSave) {
        this._requiredCheckOnTempSave = _requiredCheckOnTempSave;
    }

    public boolean isReturnTempDocumentOnTempSave() {
        return _returnTempDocumentOnTempSave;
    }

    public void setReturnTempDocumentOnTempSave(boolean _returnTempDocumentOnTempSave) {
        this._returnTempDocumentOnTempSave = _returnTempDocumentOnTempSave;
    }

    /**
     * Day count parsed with getInt from "setDeletePrivateTempFilesForDaysFromToday". The default
     * is -1, and the class stores any int, negatives included, without interpreting it.
     */
    public int getDeletePrivateTempFilesForDaysFromToday() {
        return _deletePrivateTempFilesForDaysFromToday;
    }

    public void setDeletePrivateTempFilesForDaysFromToday(int _deletePrivateTempFilesForDaysFromToday) {
        this._deletePrivateTempFilesForDaysFromToday = _deletePrivateTempFilesForDaysFromToday;
    }

    /**
     * Style text under "setUiStyle", kept as a raw string. Like getPreventFingerTouchEvent, it is
     * written back as an escaped string, not a nested object.
     */
    public String getUiStyle() {
        return _uiStyle;
    }

    public void setUiStyle(String _uiStyle) {
        this._uiStyle = _uiStyle;
    }

    /**
     * JSON key "setDisplaySaveConfirmDialogBeforeRequiredCheck", the last required key the parser
     * reads. Every key after it is optional.
     */
    public boolean isDisplaySaveConfirmDialogBeforeRequiredCheck() {
        return _displaySaveConfirmDialogBeforeRequiredCheck;
    }

    public void setDisplaySaveConfirmDialogBeforeRequiredCheck(boolean _displaySaveConfirmDialogBeforeRequiredCheck) {
        this._displaySaveConfirmDialogBeforeRequiredCheck = _displaySaveConfirmDialogBeforeRequiredCheck;
    }

    /**
     * First of the six optional keys. The parser reads "setAlwaysDisplayRequiredInput" only when
     * isNull is false, so a missing key or a JSON null leaves the current value, which is false
     * for a fresh object.
     */
    public boolean isAlwaysDisplayRequiredInput() {
        return _alwaysDisplayRequiredInput;
    }

    public void setAlwaysDisplayRequiredInput(boolean _alwaysDisplayRequiredInput) {
        this._alwaysDisplayRequiredInput = _alwaysDisplayRequiredInput;
    }

    /**
     * Adds or replaces an extra output pair, and a later call with the same key wins. The pair
     * affects only getJson, not the getters. A null value makes getJson drop that key, because
     * org.json's put removes a key mapped to null. For example, appendJson("setLogLevel", null)
     * removes the log level from the output entirely.
     */
    public void appendJson(String key, Object value) {
        _jsonMap.put(key, value);
    }

    /**
     * Parsed with Position.valueOf only when "setAttachPagePosition" is present and not null;
     * otherwise it stays Position.Confirm. A name that matches no constant throws
     * IllegalArgumentException from the constructor.
     */
    public Position getAttachPagePosition() {
        return _attachPagePosition;
    }

    public void setAttachPagePosition(Position _attachPagePosition) {
        this._attachPagePosition = _attachPagePosition;
    }

    /**
     * Optional key "setBackgroundVisibleAtAttachPage", default false.
     */
    public boolean isBackgroundVisibleAtAttachPage() {
        return _backgroundVisibleAtAttachPage;
    }

    public void setBackgroundVisibleAtAttachPage(boolean _backgroundVisibleAtAttachPage) {
        this._backgroundVisibleAtAttachPage = _backgroundVisibleAtAttachPage;
    }

    /**
     * Optional key "setPageTemplatePosition", parsed like the attach page position and with the
     * same default, Position.Confirm. Setting null here drops the key from getJson output, and the
     * parser then keeps the default rather than null.
     */
    public Position getPageTemplatePosition() {
        return _pageTemplatePosition;
    }

    public void setPageTemplatePosition(Position _pageTemplatePosition) {
        this._pageTemplatePosition = _pageTemplatePosition;
    }

    /**
     * Decodes the stored comma-joined text into a fresh list on every call, so changing the
     * returned list does not change this object, and a null field gives an empty list. Splitting
     * uses a limit of 10, so at most ten names are handled: with eleven names A to K, the last
     * piece is "J,K", which valueOf rejects. Names must match constants exactly, so "A, B" yields
     * " B", which also throws IllegalArgumentException.
     */
    public ArrayList<SaveType> getPreventSaveAtInitializationError() {
        ArrayList<SaveType> saveTypeList = new ArrayList<SaveType>();
        if (null != _preventSaveAtInitializationError) {
            // For a non-null receiver, split always returns at least one element, so this test
            // holds whenever the field is set. An empty stored string yields a single empty name,
            // for which valueOf throws.
            if(_preventSaveAtInitializationError.split(",", 10).length > 0) {
                // The same split is done again to obtain the array. Both calls use the same limit
                // and give the same pieces.
                String tempSaveTypeArray[] = _preventSaveAtInitializationError.split(",", 10);
                for(String tempSaveType : tempSaveTypeArray){
                    // Conversion follows the text from left to right, so the list keeps the order
                    // the types were given in, duplicates included.
                    saveTypeList.add(SaveType.valueOf(tempSaveType));
                }
            }
        }
        return saveTypeList;
    }

    /**
     * Joins the given types into the stored text: for (A, B) the loop builds "A," then "A,B,", and
     * trimming the last character leaves "A,B". Passing nothing or a null array leaves the
     * previous value in place, so this method cannot reset the field to null. Each element's
     * toString is stored while the getter parses with valueOf, so the two agree as long as
     * toString returns the constant name. A null element throws NullPointerException.
     */
    public void setPreventSaveAtInitializationError(SaveType...  saveTypes) {
        if(null != saveTypes){
            if(saveTypes.length > 0){
                String tempSaveType = "";
                for (SaveType saveType : saveTypes) {
                    tempSaveType += saveType.toString()+",";
                }
                // Drops the trailing comma left by the loop. The array was non-empty, so at least
                // one comma was appended and the length cannot fall below zero here.
                tempSaveType = tempSaveType.substring(0, tempSaveType.length() - 1);
                _preventSaveAtInitializationError = tempSaveType;
            }
        }
    }

    /**
     * Last optional JSON key, "setDeleteLocalTempFileOnNewFileOpen", default false.
     */
    public boolean isDeleteLocalTempFileOnNewFileOpen() {
        return _deleteLocalTempFileOnNewFileOpen;
    }

    public void setDeleteLocalTempFileOnNewFileOpen(boolean _deleteLocalTempFileOnNewFileOpen) {
        this._deleteLocalTempFileOnNewFileOpen = _deleteLocalTempFileOnNewFileOpen;
    }


    /***************************************************************
     * Deprecated! 이하 멤버변수들은 더 이상 사용되지 않습니다.
     **************************************************************/
    @Deprecated
    public String getTopToolbarButton() {
        // Although marked deprecated, the value is still required in JSON under
        // "setTopToolbarButton" and is still written by getJson.
        return _topToolbarButton;
    }

    @Deprecated
    public void setTopToolbarButton(String _topToolbarButton) {
        this._topToolbarButton = _topToolbarButton;
    }

    @Deprecated
    public String getRequiredErrorPopupTitle() {
        // Still required under "setRequiredErrorPopupTitle" when parsing, and still written out.
        return _requiredErrorPopupTitle;
    }

    @Deprecated
    public void setRequiredErrorPopupTitle(String _requiredErrorPopupTitle) {
        this._requiredErrorPopupTitle = _requiredErrorPopupTitle;
    }

    /**
     * Write-only alias of setDataXmlSaveAsFileOnSave with no matching getter. It sets only the
     * normal-save flag and leaves the temp save and temp save 2 flags as they are.
     */
    @Deprecated
    public void setDataXmlSaveAsFile(boolean dataXmlSaveAsFile) {
        _dataXmlSaveAsFileOnSave = dataXmlSaveAsFile;
    }

    /**
     * The four deprecated toolbar button flags are the first keys the parser reads, and each is
     * still required, so JSON lacking any of them is rejected.
     */
    @Deprecated
    public boolean isTopToolbarSaveButtonVisible() {
        return _topToolbarSaveButtonVisible;
    }

    @Deprecated
    public void setTopToolbarSaveButtonVisible(boolean _topToolbarSaveButtonVisible) {
        this._topToolbarSaveButtonVisible = _topToolbarSaveButtonVisible;
    }

    @Deprecated
    public boolean isTopToolbarTempSaveButtonVisible() {
        return _topToolbarTempSaveButtonVisible;
    }

    @Deprecated
    public void setTopToolbarTempSaveButtonVisible(boolean _topToolbarTempSaveButtonVisible) {
        this._topToolbarTempSaveButtonVisible = _topToolbarTempSaveButtonVisible;
    }

    @Deprecated
    public boolean isTopToolbarDrawingToggleButtonVisible() {
        return _topToolbarDrawingToggleButtonVisible;
    }

    @Deprecated
    public void setTopToolbarDrawingToggleButtonVisible(boolean _topToolbarDrawingToggleButtonVisible) {
        this._topToolbarDrawingToggleButtonVisible = _topToolbarDrawingToggleButtonVisible;
    }

    @Deprecated
    public boolean isTopToolbarRecordButtonVisible() {
        return _topToolbarRecordButtonVisible;
    }

    @Deprecated
    public void setTopToolbarRecordButtonVisible(boolean _topToolbarRecordButtonVisible) {
        this._topToolbarRecordButtonVisible = _topToolbarRecordButtonVisible;
    }

    /**
     * Deprecated button texts for save, temp save and exit. Each is still a required string key in
     * JSON.
     */
    @Deprecated
    public String getTopToolbarSaveButtonText() {
        return _topToolbarSaveButtonText;
    }

    @Deprecated
    public void setTopToolbarSaveButtonText(String _topToolbarSaveButtonText) {
        this._topToolbarSaveButtonText = _topToolbarSaveButtonText;
    }

    @Deprecated
    public String getTopToolbarTempSaveButtonText() {
        return _topToolbarTempSaveButtonText;
    }

    @Deprecated
    public void setTopToolbarTempSaveButtonText(String _topToolbarTempSaveButtonText) {
        this._topToolbarTempSaveButtonText = _topToolbarTempSaveButtonText;
    }

    @Deprecated
    public String getTopToolbarExitButtonText() {
        return _topToolbarExitButtonText;
    }

    @Deprecated
    public void setTopToolbarExitButtonText(String _topToolbarExitButtonText) {
        this._topToolbarExitButtonText = _topToolbarExitButtonText;
    }

    /**
     * The default is JSON text with the keys "savemove", "tempsavemove" and "move", each holding
     * the string "true" rather than a boolean. The class stores and writes this text without
     * parsing it.
     */
    @Deprecated
    public String getNextDocumentOpenDialogButtonsVisible() {
        return _nextDocumentOpenDialogButtonsVisible;
    }

    @Deprecated
    public void setNextDocumentOpenDialogButtonsVisible(String _nextDocumentOpenDialogButtonsVisible) {
        this._nextDocumentOpenDialogButtonsVisible = _nextDocumentOpenDialogButtonsVisible;
    }

    /**
     * Still required under "setMoveNextFormConfirmButton". The parser reads it between the
     * temp-document key and the delete-local-file key.
     */
    @Deprecated
    public String getMoveNextFormConfirmButton() {
        return _moveNextFormConfirmButton;
    }

    @Deprecated
    public void setMoveNextFormConfirmButton(String _moveNextFormConfirmButton) {
        this._moveNextFormConfirmButton = _moveNextFormConfirmButton;
    }

    /**
     * Still required under "setDialogMessage" and written back unchanged.
     */
    @Deprecated
    public String getDialogMessage() {
        return _dialogMessage;
    }

    @Deprecated
    public void setDialogMessage(String _dialogMessage) {
        this._dialogMessage = _dialogMessage;
    }


    /**
     * runOption.json 문자열(JSON)을 파싱합니다.
     *
     * @param json
     * @throws JSONException
     */
    private void initializeRunOption(String json) throws JSONException {
        // Builds the parse tree first, so malformed text throws JSONException here before any
        // field changes.
        JSONObject runOptionJsonObject = new JSONObject(json);
        // The first ten reads fill the deprecated fields. Like every read up to the
        // save-confirm-order key, they use get methods that throw JSONException when the key is
        // missing, so these keys must be present even though their getters are deprecated.
        // getBoolean also accepts the strings "true" and "false".
        _topToolbarSaveButtonVisible = runOptionJsonObject.getBoolean("setTopToolbarSaveButtonVisible");
        _topToolbarTempSaveButtonVisible = runOptionJsonObject.getBoolean("setTopToolbarTempSaveButtonVisible");
        _topToolbarDrawingToggleButtonVisible = runOptionJsonObject.getBoolean("setTopToolbarDrawingToggleButtonVisible");
        _topToolbarRecordButtonVisible = runOptionJsonObject.getBoolean("setTopToolbarRecordButtonVisible");
        // getString reads text values such as button labels. An empty string is accepted and
        // stored as is.
        _topToolbarSaveButtonText = runOptionJsonObject.getString("setTopToolbarSaveButtonText");
        _topToolbarTempSaveButtonText = runOptionJsonObject.getString("setTopToolbarTempSaveButtonText");
        _topToolbarExitButtonText = runOptionJsonObject.getString("setTopToolbarExitButtonText");
        _nextDocumentOpenDialogButtonsVisible = runOptionJsonObject
                .getString("setNextDocumentOpenDialogButtonsVisible");
        _requiredErrorPopupTitle = runOptionJsonObject.getString("setRequiredErrorPopupTitle");
        _topToolbarButton = runOptionJsonObject.getString("setTopToolbarButton");
        _topToolbarVisible = runOptionJsonObject.getBoolean("setTopToolbarVisible");
        _bottomToolbarVisible = runOptionJsonObject.getBoolean("setBottomToolbarVisible");
        _toolbarDoubleTapHide = runOptionJsonObject.getBoolean("setToolbarDoubleTapHide");
        _bottomToolbarButtonsVisibleOnPenDrawMode = runOptionJsonObject
                .getBoolean("setBottomToolbarButtonsVisibleOnPenDrawMode");
        // valueOf throws IllegalArgumentException, not JSONException, for an unknown name, so a
        // caller catching only JSONException will not catch it.
        _screenOrientation = ScreenOrientation.valueOf(runOptionJsonObject.getString("setScreenOrientation"));
        _showNumberPopupOnPageMove = runOptionJsonObject.getBoolean("setShowNumberPopupOnPageMove");
        _firstPageLoad = runOptionJsonObject.getBoolean("setFirstPageLoad");
        _pageTouchEnable = runOptionJsonObject.getBoolean("setPageTouchEnable");
        // getDouble returns a double that is narrowed to float here, so digits beyond float
        // precision are lost.
        _defaultZoomRate = (float) (runOptionJsonObject.getDouble("setDefaultZoomRate"));
        _initializeScrollOnPageMove = runOptionJsonObject.getBoolean("setInitializeScrollOnPageMove");
        _initializeScaleOnPageMove = runOptionJsonObject.getBoolean("setInitializeScaleOnPageMove");
        _parameterDefaultValueClear = runOptionJsonObject.getBoolean("setParameterDefaultValueClear");
        // Same valueOf rule as the screen orientation: an exact constant name, or an unchecked
        // exception.
        _logLevel = LogLevel.valueOf(runOptionJsonObject.getString("setLogLevel"));
        _fosLogging = runOptionJsonObject.getBoolean("setFosLogging");
        _useCaching = runOptionJsonObject.getBoolean("setUseCaching");
        _useSaveConfirmDialog = runOptionJsonObject.getBoolean("setUseSaveConfirmDialog");
        _useTempSaveConfirmDialog = runOptionJsonObject.getBoolean("setUseTempSaveConfirmDialog");
        _useTempSave2ConfirmDialog = runOptionJsonObject.getBoolean("setUseTempSave2ConfirmDialog");
        _useExitConfirmDialog = runOptionJsonObject.getBoolean("setUseExitConfirmDialog");
        _returnDataXmlOnSave = runOptionJsonObject.getBoolean("setReturnDataXmlOnSave");
        _returnImageOnSave = runOptionJsonObject.getBoolean("setReturnImageOnSave");
        _returnPdfOnSave = runOptionJsonObject.getBoolean("setReturnPdfOnSave");
        _returnDataXmlOnTempSave = runOptionJsonObject.getBoolean("setReturnDataXmlOnTempSave");
        _returnDataXmlOnTempSave2 = runOptionJsonObject.getBoolean("setReturnDataXmlOnTempSave2");
        _returnImageOnTempSave = runOptionJsonObject.getBoolean("setReturnImageOnTempSave");
        _returnImageOnTempSave2 = runOptionJsonObject.getBoolean("setReturnImageOnTempSave2");
        _includesDrawingOnDataXml = runOptionJsonObject.getBoolean("setIncludesDrawingOnDataXml");
        _pdfLibraryName = runOptionJsonObject.getString("setPdfLibraryName");
        _imageSaveOption = runOptionJsonObject.getString("setImageSaveOption");
        _dataXmlSaveAsFileOnSave = runOptionJsonObject.getBoolean("setDataXmlSaveAsFileOnSave");
        _dataXmlSaveAsFileOnTempSave = runOptionJsonObject.getBoolean("setDataXmlSaveAsFileOnTempSave");
        _dataXmlSaveAsFileOnTempSave2 = runOptionJsonObject.getBoolean("setDataXmlSaveAsFileOnTempSave2");
        _includesDrawingOnTempDocument = runOptionJsonObject.getBoolean("setIncludesDrawingOnTempDocument");
        _parameterAsFileNameOnSave = runOptionJsonObject.getString("setParameterAsFileNameOnSave");
        _drawingPen = runOptionJsonObject.getString("setDrawingPen");
        _preventScreenCapture = runOptionJsonObject.getBoolean("setPreventScreenCapture");
        // Numeric options are read with getInt, and no range check follows, so the stored timeout
        // can be zero or negative.
        _urlConnectTimeoutInMilisecond = runOptionJsonObject.getInt("setUrlConnectTimeoutInMilisecond");
        _usePasswordOnPdfSave = runOptionJsonObject.getBoolean("setUsePasswordOnPdfSave");
        _passwordOnPdfSave = runOptionJsonObject.getString("setPasswordOnPdfSave");
        _includesChangedFormOnDataXml = runOptionJsonObject.getBoolean("setIncludesChangedFormOnDataXml");
        _saveRecordFileIntoMultipleParts = runOptionJsonObject.getBoolean("setSaveRecordFileIntoMultipleParts");
        _secureTempSave = runOptionJsonObject.getBoolean("setSecureTempSave");
        _secureSave = runOptionJsonObject.getBoolean("setSecureSave");
        _openOnlyDeviceGeneratesAnSecureTempFile = runOptionJsonObject
                .getBoolean("setOpenOnlyDeviceGeneratesAnSecureTempFile");
        // The key string is copied as text with no length or format check.
        _secure16ByteKey = runOptionJsonObject.getString("setSecure16ByteKey");
        _checkTempSaveFileWhenDocumentLoad = runOptionJsonObject.getBoolean("setCheckTempSaveFileWhenDocumentLoad");
        _returnTempDocumentOnSave = runOptionJsonObject.getBoolean("setReturnTempDocumentOnSave");
        _moveNextFormConfirmButton = runOptionJsonObject.getString("setMoveNextFormConfirmButton");
        _deleteLocalTempFileOnSave = runOptionJsonObject.getBoolean("setDeleteLocalTempFileOnSave");
        _dialogMessage = runOptionJsonObject.getString("setDialogMessage");
        _includesDataFieldDescriptionOnDataXml = runOptionJsonObject
                .getBoolean("setIncludesDataFieldDescriptionOnDataXml");
        // JSON-shaped options such as this one and the UI style are read with getString and kept
        // as text, not as parsed objects.
        _preventFingerTouchEvent = runOptionJsonObject.getString("setPreventFingerTouchEvent");
        _externalControlDefinedPath = runOptionJsonObject.getString("setExternalControlDefinedPath");
        _collaborativeCompanyInformation = runOptionJsonObject.getString("setCollaborativeCompanyInformation");
        // The temp save 2 keys are read before the temp save keys. Each goes to its own field, so
        // the order has no effect.
        _requiredCheckOnTempSave2 = runOptionJsonObject.getBoolean("setRequiredCheckOnTempSave2");
        _requiredCheckOnTempSave = runOptionJsonObject.getBoolean("setRequiredCheckOnTempSave");
        _returnTempDocumentOnTempSave2 = runOptionJsonObject.getBoolean("setReturnTempDocumentOnTempSave2");
        _returnTempDocumentOnTempSave = runOptionJsonObject.getBoolean("setReturnTempDocumentOnTempSave");
        _tempFileSaveOnPrivateFolder = runOptionJsonObject.getBoolean("setTempFileSaveOnPrivateFolder");
        _useNextDocumentOpenDialogAfterSave = runOptionJsonObject.getBoolean("setUseNextDocumentOpenDialogAfterSave");
        _dataXmlCompressionSave = runOptionJsonObject.getBoolean("setDataXmlCompressionSave");
        _useReLoadDialogOnDocumentLoadFail = runOptionJsonObject.getBoolean("setUseReLoadDialogOnDocumentLoadFail");
        _autoTempSave = runOptionJsonObject.getBoolean("setAutoTempSave");
        // Seconds for the auto temp save interval. This is read even when the auto temp save flag
        // is false.
        _autoTempSaveTimeInSecond = runOptionJsonObject.getInt("setAutoTempSaveTimeInSecond");
        _callSaveEventOnNextPageMoveAtLastPage = runOptionJsonObject
                .getBoolean("setCallSaveEventOnNextPageMoveAtLastPage");
        _enableRequiredErrorPopupContentsLineFeed = runOptionJsonObject
                .getBoolean("setEnableRequiredErrorPopupContentsLineFeed");
        _useCameraAttachPage = runOptionJsonObject.getBoolean("setUseCameraAttachPage");
        _securityKeyboardOption = runOptionJsonObject.getString("setSecurityKeyboardOption");
        _iconModeToSignatureButton = runOptionJsonObject.getBoolean("setIconModeToSignatureButton");
        _iconModeToInputOrderButton = runOptionJsonObject.getBoolean("setIconModeToInputOrderButton");
        // Read as int; -1 and other negative values are accepted as they are.
        _deletePrivateTempFilesForDaysFromToday = runOptionJsonObject
                .getInt("setDeletePrivateTempFilesForDaysFromToday");
        _uiStyle = runOptionJsonObject.getString("setUiStyle");
        // Last required read. From here on, each key is read only when isNull reports it present
        // and not JSON null, so input without these keys still parses and the fields keep their
        // initializer values.
        _displaySaveConfirmDialogBeforeRequiredCheck = runOptionJsonObject
                .getBoolean("setDisplaySaveConfirmDialogBeforeRequiredCheck");

        if (!runOptionJsonObject.isNull("setAlwaysDisplayRequiredInput"))
            _alwaysDisplayRequiredInput = runOptionJsonObject.getBoolean("setAlwaysDisplayRequiredInput");

        // An absent position keeps Position.Confirm, but a present and unknown name still throws
        // IllegalArgumentException.
        if (!runOptionJsonObject.isNull("setAttachPagePosition"))
            _attachPagePosition = Position.valueOf(runOptionJsonObject.getString("setAttachPagePosition"));

        if (!runOptionJsonObject.isNull("setBackgroundVisibleAtAttachPage"))
            _backgroundVisibleAtAttachPage = runOptionJsonObject.getBoolean("setBackgroundVisibleAtAttachPage");

        if (!runOptionJsonObject.isNull("setPageTemplatePosition"))
            _pageTemplatePosition = Position.valueOf(runOptionJsonObject.getString("setPageTemplatePosition"));

        // The text is stored without being split or checked. Errors in it surface only when
        // getPreventSaveAtInitializationError is called.
        if (!runOptionJsonObject.isNull("setPreventSaveAtInitializationError"))
            _preventSaveAtInitializationError = runOptionJsonObject.getString("setPreventSaveAtInitializationError");

        if (!runOptionJsonObject.isNull("setDeleteLocalTempFileOnNewFileOpen"))
            _deleteLocalTempFileOnNewFileOpen = runOptionJsonObject.getBoolean("setDeleteLocalTempFileOnNewFileOpen");
    }

    /**
     * 현재의 RunOption의 설정값 을 JSON 문자열로 반환합니다.
     *
     * @return
     * @throws JSONException
     */
    public String getJson() throws JSONException {
        // Builds a new object on each call, so the output reflects the current field values. Its
        // keys mirror those the parser reads, so the result can be passed back to the JSON
        // constructor.
        JSONObject runOptionJsonObject = new JSONObject();
        // Deprecated fields are still written, because the parser requires their keys.
        runOptionJsonObject.put("setTopToolbarSaveButtonVisible", _topToolbarSaveButtonVisible);
        runOptionJsonObject.put("setTopToolbarTempSaveButtonVisible", _topToolbarTempSaveButtonVisible);
        runOptionJsonObject.put("setTopToolbarDrawingToggleButtonVisible", _topToolbarDrawingToggleButtonVisible);
        runOptionJsonObject.put("setTopToolbarRecordButtonVisible", _topToolbarRecordButtonVisible);
        runOptionJsonObject.put("setTopToolbarSaveButtonText", _topToolbarSaveButtonText);
        runOptionJsonObject.put("setTopToolbarTempSaveButtonText", _topToolbarTempSaveButtonText);
        runOptionJsonObject.put("setTopToolbarExitButtonText", _topToolbarExitButtonText);
        runOptionJsonObject.put("setNextDocumentOpenDialogButtonsVisible", _nextDocumentOpenDialogButtonsVisible);
        runOptionJsonObject.put("setRequiredErrorPopupTitle", _requiredErrorPopupTitle);
        runOptionJsonObject.put("setTopToolbarButton", _topToolbarButton);
        runOptionJsonObject.put("setTopToolbarVisible", _topToolbarVisible);
        runOptionJsonObject.put("setBottomToolbarVisible", _bottomToolbarVisible);
        runOptionJsonObject.put("setToolbarDoubleTapHide", _toolbarDoubleTapHide);
        runOptionJsonObject.put("setBottomToolbarButtonsVisibleOnPenDrawMode", _bottomToolbarButtonsVisibleOnPenDrawMode);
        // The enum object is put as is. For the output to parse again, its text form in the JSON
        // must be a constant name that valueOf accepts.
        runOptionJsonObject.put("setScreenOrientation", _screenOrientation);
        runOptionJsonObject.put("setShowNumberPopupOnPageMove", _showNumberPopupOnPageMove);
        runOptionJsonObject.put("setFirstPageLoad", _firstPageLoad);
        runOptionJsonObject.put("setPageTouchEnable", _pageTouchEnable);
        // The float widens to double and takes put(String, double), which throws JSONException for
        // NaN or infinity. The default of -1 passes.
        runOptionJsonObject.put("setDefaultZoomRate", _defaultZoomRate);
        runOptionJsonObject.put("setInitializeScrollOnPageMove", _initializeScrollOnPageMove);
        runOptionJsonObject.put("setInitializeScaleOnPageMove", _initializeScaleOnPageMove);
        runOptionJsonObject.put("setParameterDefaultValueClear", _parameterDefaultValueClear);
        // Written as the LogLevel object and read back through valueOf. A null here removes the
        // key and makes the output unparseable by the constructor.
        runOptionJsonObject.put("setLogLevel", _logLevel);
        runOptionJsonObject.put("setFosLogging", _fosLogging);
        runOptionJsonObject.put("setUseCaching", _useCaching);
        runOptionJsonObject.put("setUseSaveConfirmDialog", _useSaveConfirmDialog);
        runOptionJsonObject.put("setUseTempSaveConfirmDialog", _useTempSaveConfirmDialog);
        runOptionJsonObject.put("setUseTempSave2ConfirmDialog", _useTempSave2ConfirmDialog);
        runOptionJsonObject.put("setUseExitConfirmDialog", _useExitConfirmDialog);
        runOptionJsonObject.put("setReturnDataXmlOnSave", _returnDataXmlOnSave);
        runOptionJsonObject.put("setReturnImageOnSave", _returnImageOnSave);
        runOptionJsonObject.put("setReturnPdfOnSave", _returnPdfOnSave);
        runOptionJsonObject.put("setReturnDataXmlOnTempSave", _returnDataXmlOnTempSave);
        runOptionJsonObject.put("setReturnDataXmlOnTempSave2", _returnDataXmlOnTempSave2);
        runOptionJsonObject.put("setReturnImageOnTempSave", _returnImageOnTempSave);
        runOptionJsonObject.put("setReturnImageOnTempSave2", _returnImageOnTempSave2);
        runOptionJsonObject.put("setIncludesDrawingOnDataXml", _includesDrawingOnDataXml);
        runOptionJsonObject.put("setPdfLibraryName", _pdfLibraryName);
        runOptionJsonObject.put("setImageSaveOption", _imageSaveOption);
        runOptionJsonObject.put("setDataXmlSaveAsFileOnSave", _dataXmlSaveAsFileOnSave);
        runOptionJsonObject.put("setDataXmlSaveAsFileOnTempSave", _dataXmlSaveAsFileOnTempSave);
        runOptionJsonObject.put("setDataXmlSaveAsFileOnTempSave2", _dataXmlSaveAsFileOnTempSave2);
        runOptionJsonObject.put("setIncludesDrawingOnTempDocument", _includesDrawingOnTempDocument);
        runOptionJsonObject.put("setParameterAsFileNameOnSave", _parameterAsFileNameOnSave);
        runOptionJsonObject.put("setDrawingPen", _drawingPen);
        runOptionJsonObject.put("setPreventScreenCapture", _preventScreenCapture);
        runOptionJsonObject.put("setUrlConnectTimeoutInMilisecond", _urlConnectTimeoutInMilisecond);
        runOptionJsonObject.put("setUsePasswordOnPdfSave", _usePasswordOnPdfSave);
        runOptionJsonObject.put("setPasswordOnPdfSave", _passwordOnPdfSave);
        runOptionJsonObject.put("setIncludesChangedFormOnDataXml", _includesChangedFormOnDataXml);
        runOptionJsonObject.put("setSaveRecordFileIntoMultipleParts", _saveRecordFileIntoMultipleParts);
        runOptionJsonObject.put("setSecureTempSave", _secureTempSave);
        runOptionJsonObject.put("setSecureSave", _secureSave);
        runOptionJsonObject.put("setOpenOnlyDeviceGeneratesAnSecureTempFile", _openOnlyDeviceGeneratesAnSecureTempFile);
        runOptionJsonObject.put("setSecure16ByteKey", _secure16ByteKey);
        runOptionJsonObject.put("setCheckTempSaveFileWhenDocumentLoad", _checkTempSaveFileWhenDocumentLoad);
        runOptionJsonObject.put("setReturnTempDocumentOnSave", _returnTempDocumentOnSave);
        runOptionJsonObject.put("setMoveNextFormConfirmButton", _moveNextFormConfirmButton);
        runOptionJsonObject.put("setDeleteLocalTempFileOnSave", _deleteLocalTempFileOnSave);
        runOptionJsonObject.put("setDialogMessage", _dialogMessage);
        runOptionJsonObject.put("setIncludesDataFieldDescriptionOnDataXml", _includesDataFieldDescriptionOnDataXml);
        // String options holding JSON text are written as quoted strings with escaped quotes,
        // which matches the getString reads in the parser.
        runOptionJsonObject.put("setPreventFingerTouchEvent", _preventFingerTouchEvent);
        runOptionJsonObject.put("setExternalControlDefinedPath", _externalControlDefinedPath);
        runOptionJsonObject.put("setCollaborativeCompanyInformation", _collaborativeCompanyInformation);
        runOptionJsonObject.put("setRequiredCheckOnTempSave2", _requiredCheckOnTempSave2);
        runOptionJsonObject.put("setRequiredCheckOnTempSave", _requiredCheckOnTempSave);
        runOptionJsonObject.put("setReturnTempDocumentOnTempSave2", _returnTempDocumentOnTempSave2);
        runOptionJsonObject.put("setReturnTempDocumentOnTempSave", _returnTempDocumentOnTempSave);
        runOptionJsonObject.put("setTempFileSaveOnPrivateFolder", _tempFileSaveOnPrivateFolder);
        runOptionJsonObject.put("setUseNextDocumentOpenDialogAfterSave", _useNextDocumentOpenDialogAfterSave);
        runOptionJsonObject.put("setDataXmlCompressionSave", _dataXmlCompressionSave);
        runOptionJsonObject.put("setUseReLoadDialogOnDocumentLoadFail", _useReLoadDialogOnDocumentLoadFail);
        runOptionJsonObject.put("setAutoTempSave", _autoTempSave);
        runOptionJsonObject.put("setAutoTempSaveTimeInSecond", _autoTempSaveTimeInSecond);
        runOptionJsonObject.put("setCallSaveEventOnNextPageMoveAtLastPage", _callSaveEventOnNextPageMoveAtLastPage);
        runOptionJsonObject.put("setEnableRequiredErrorPopupContentsLineFeed", _enableRequiredErrorPopupContentsLineFeed);
        runOptionJsonObject.put("setUseCameraAttachPage", _useCameraAttachPage);
        runOptionJsonObject.put("setSecurityKeyboardOption", _securityKeyboardOption);
        runOptionJsonObject.put("setIconModeToSignatureButton", _iconModeToSignatureButton);
        runOptionJsonObject.put("setIconModeToInputOrderButton", _iconModeToInputOrderButton);
        runOptionJsonObject.put("setDeletePrivateTempFilesForDaysFromToday", _deletePrivateTempFilesForDaysFromToday);
        runOptionJsonObject.put("setUiStyle", _uiStyle);
        runOptionJsonObject.put("setDisplaySaveConfirmDialogBeforeRequiredCheck",
                _displaySaveConfirmDialogBeforeRequiredCheck);
        runOptionJsonObject.put("setAlwaysDisplayRequiredInput", _alwaysDisplayRequiredInput);
        runOptionJsonObject.put("setAttachPagePosition", _attachPagePosition);
        runOptionJsonObject.put("setBackgroundVisibleAtAttachPage", _backgroundVisibleAtAttachPage);
        runOptionJsonObject.put("setPageTemplatePosition", _pageTemplatePosition);
        // While the field is null, put removes this key, so it is absent from the output. The
        // parser then skips it and the field stays null, which the getter reads as an empty list.
        runOptionJsonObject.put("setPreventSaveAtInitializationError", _preventSaveAtInitializationError);
        runOptionJsonObject.put("setDeleteLocalTempFileOnNewFileOpen", _deleteLocalTempFileOnNewFileOpen);

        // Extras go in last, so they override fixed keys with the same name. HashMap iteration
        // order does not matter here, because each key appears only once in the map.
        for (String key : _jsonMap.keySet())
            runOptionJsonObject.put(key, _jsonMap.get(key));

        // Serializes to compact text. Passing this string to the JSON constructor restores the
        // fields, except the extras from appendJson and any key removed because its value was
        // null.
        return runOptionJsonObject.toString();

    }

}
