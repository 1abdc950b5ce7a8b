/*
 * Maps each check-shape line setting to a float value: ThinLine gives 7, DefaultLine 5 and
 * ThickLine 3.
 */
package kr.co.welnonor.eform.type.enumtype;

/**
 * 선택란선굵기 Enum
 */
public enum CheckShapeWidth {
    ThinLine,
    DefaultLine,
    ThickLine;

    public float getCheckShapeWidthValue() {
        // Starts at the DefaultLine value of 5.
        float width = 5f;
        switch (this) {
            case ThinLine:
                width = 7f;
                break;
            case ThickLine:
                width = 3f;
                break;
            case DefaultLine:
                width = 5f;
                break;
        }
        return width;
    }
}
