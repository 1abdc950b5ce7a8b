package kr.co.welnonor.eform.type.enumtype;

/**
 * 로그 레벨 Enum
 */
public enum LogLevel {
    ERROR,
    INFO
}
