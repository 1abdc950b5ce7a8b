package kr.co.welnonor.eform.type.enumtype;

/**
 * CLIP e-Form Viewer 콘텐트 프로바이더 호출 종류 Enum
 */
public enum ProviderAction {
    CREATE_SESSION,
    REMOVE_SESSION,
    FOS_UPLOAD_START,
    FOS_UPLOAD,
    FOS_UPLOAD_END,
    GET_RESULT_DATA,
    GET_DATA_LIST_COUNT,
    GET_DATA_LIST_DATA,
    CLEAR_DATA_LIST,
    SEND_EFORM,
    VIEWER_ACTION_EVENT,
    GET_VIEWER_ACTION_EVENT_DATA
}
