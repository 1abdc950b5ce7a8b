/*
 * Lists the page kinds and converts each one to its Korean display label.
 */
package kr.co.welnonor.eform.type.enumtype;

/**
 * 페이지 종류 Enum
 */
public enum PageType {
    /**
     * 일반
     */
    Normal,
    /**
     * 별지
     */
    Annex,
    /**
     * 첨지
     */
    Attach;

    /**
     * Gives the label for each of the three kinds; a null pageType throws NullPointerException at
     * the switch.
     */
    public static String convertToString(PageType pageType) {
        String returnString = "";
        switch (pageType) {
            case Normal: {
                returnString = "일반";
                break;
            }
            case Attach: {
                returnString = "첨지";
                break;
            }
            case Annex: {
                returnString = "별지";
                break;
            }
        }
        return returnString;
    }
}
