/*
 * Builds dash-pattern arrays of alternating on and off lengths for each line style, scaled by the
 * given line width.
 */
package kr.co.welnonor.eform.type.enumtype;

public enum LineDashStyle {
    Solid,
    Dash,
    Dot,
    DashDot,
    DashDotDot;

    private static final float DOT_LINE_LENGHT = 1f;
    private static final float SOLID_LINE_LENGHT = 3f;
    private static final float SPACE = DOT_LINE_LENGHT;
    private static final float MARGIN = DOT_LINE_LENGHT;

    public float[] getDashLineInterval(float lineWidth) {
        // Each base unit is multiplied by lineWidth; at lineWidth 2, dots are 2, dashes 6, and
        // both gaps are 2.
        float dotLineLength = DOT_LINE_LENGHT * lineWidth;
        float solidLineLength = SOLID_LINE_LENGHT * lineWidth;
        float space = SPACE * lineWidth;
        float margin = MARGIN * lineWidth;


        switch (this) {
            case Dash: {
                return new float[]{solidLineLength, margin};
            }
            case Dot: {
                return new float[]{dotLineLength, margin};
            }
            case DashDot: {
                // At lineWidth 1 this gives {3, 1, 1, 1}: dash, gap, dot, gap.
                return new float[]{solidLineLength, space, dotLineLength, margin};
            }
            case DashDotDot: {
                return new float[]{solidLineLength, space, dotLineLength, space, dotLineLength, margin};
            }
            // Solid and any other value give one dash followed by a zero-length gap.
            case Solid:
            default: {
                return new float[]{solidLineLength, 0f};
            }
        }
    }
}
