package kr.co.welnonor.eform.type.enumtype;

/**
 * CLIP e-Form Viewer 처리 결과 코드 Enum
 */
public enum ResultCode {
    SAVE,
    TEMP_SAVE,
    TEMP_SAVE2,
    EXIT,
    ERROR_EXIT
}
