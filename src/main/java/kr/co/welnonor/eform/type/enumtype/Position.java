package kr.co.welnonor.eform.type.enumtype;

/**
 * 페이지 추가 위치 Enum
 */
public enum Position {
    Confirm,
    Next
}
