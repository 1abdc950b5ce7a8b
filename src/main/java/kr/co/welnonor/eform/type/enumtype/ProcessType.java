package kr.co.welnonor.eform.type.enumtype;

/**
 * 뷰어로 보내는 처리 결과 Enum
 */
public enum ProcessType {
    OK,
    Cancel
}
