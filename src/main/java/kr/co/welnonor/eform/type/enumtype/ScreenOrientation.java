package kr.co.welnonor.eform.type.enumtype;

/**
 * 화면 방향 Enum
 */
public enum ScreenOrientation {
    Sensor
}
