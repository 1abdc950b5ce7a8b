package kr.co.welnonor.eform.type.enumtype;

/**
 * 저장 종류 Enum
 */
public enum SaveType {
}
