/*
 * Holds the shared strings, timeouts and lookup enums for the messages a web page sends to the
 * app. MessageParser reads JSON fields named by the MSG_*_STR and CONSENT_* strings and maps their
 * text to MSG_TYPE and MSG_FUNCTION_TYPE through each enum's getEnum. MPlusMessageProcessor then
 * switches on those enums. Each enum keeps its wire string and returns it from toString, so
 * lookups compare against toString and the parser names value fields with
 * MSG_VALUE_KEY.toString(). A lookup that finds no match returns null, and the caller decides how
 * to reject it.
 */
package com.lorsatix.mplus.knuh.framework;

import com.lorsatix.mplus.knuh.Setting;

public class MPlusFrameworkConstants {
    public static final String LOG_TAG = "MPLUS";
    public static final boolean DEBUG_MODE = Setting.DEBUG_MODE;

    public static final String KEY_NOTI_PUSH_ID = "ID";
    public static final String KEY_NOTI_PUSH_TITLE = "title";
    public static final String KEY_NOTI_PUSH_REGDT = "regDt";
    public static final String KEY_NOTI_PUSH_PID = "pid";
    public static final String KEY_RESULT = "result";
    public static final String KEY_SUCCESS = "success";
    public static final String CERT_TYPE = "AppStore";
    public static String GCM_SENDER_ID = ""; // TODO : 발급받은 Push Sender ID로 설정하세요.
    public static final int HTTP_CONNECT_TIMEOUT = 5000;
    public static final int HTTP_READ_TIMEOUT = 3000;
    /*
     * WebView 에 자바스크립트 인터페이스를 추가할때 사용하는 문자열
     * WebView Object (ex. webView) 생성 후 각 activity 에서
     * webView.addJavascriptInterface(new JavascriptInterface(this), '여기 문자열 사용');
     * 의 형태로 사용합니다.
     * MPLUS Web 에서 앱을 호출하기 위해서는 이 문자열이 일치해야합니다.
     */
    public static final String WEB_JAVASCRIPT_INF_NAME = "Android";

    public static final String NOT_ALLOWED_DEVICE_TOKEN_BY_USER = "NOT_ALLOWED_DEVICE_TOKEN_BY_USER";
    public static final String DUPLICATE_UUID = "9774d56d682e549c";

    public static final String PARAM_START_URL = "MCARE_PARAM_START_URL";
    public static final String PARAM_ALERT_TEXT = "PARAM_ALERT_TEXT";
    public static final String PARAM_APP_KILL_TEXT = "PARAM_APP_KILL_TEXT";
    public static final String PARAM_VERSION_UP_MARKET_URL = "PARAM_VERSION_UP_MARKET_URL";

    public static final String ACTION_ALERT = "MCARE_ACTION_ALERT";
    public static final String ACTION_KEY = "MCARE_ACTION_KEY";
    public static final String ACTION_APP_KILL = "MCARE_ACTION_APP_KILL";
    public static final String ACTION_VERSION_UP = "MCARE_ACTION_VERSION_UP";
    public static final String ACTION_BROWSING = "MCARE_ACTION_BROWSING";
    public static final String ACTION_PUSH = "MCARE_ACTION_PUSH";
    public static final String ACTION_AUTH_POPUP_BROWSING = "MCARE_ACTION_AUTH_POPUP_BROWSING";
    public static final String ACTION_EXTRA_POPUP_BROWSING = "MCARE_ACTION_EXTRA_POPUP_BROWSING";

    public static final String USER_AGENT_UUID_STR = " uuid:";
    /**
     * Top-level JSON field names: "type" chooses the MSG_TYPE, "functionType" chooses the command,
     * and "value" holds the parameters that MessageParser.check validates.
     */
    public static final String MSG_TYPE_STR = "type";
    public static final String MSG_FUNCTION_TYPE_STR = "functionType";
    public static final String MSG_VALUE_STR = "value";
    /**
     * MPlusMessageProcessor compares "orientation" against this exact string; any other value,
     * including a missing one, locks landscape.
     */
    public static final String MSG_SCREEN_ORIENTATION_PORTRAIT = "portrait";
    /**
     * Field names read only for consent messages: globalParam is an object, consentParam and
     * consentSignParam are arrays of objects, and userId is required for both consent functions.
     */
    public static final String CONSENT_COMMON_PARAM_STR = "globalParam";
    public static final String CONSENT_PARAM_STR = "consentParam";
    public static final String CONSENT_USERID_STR = "userId";
    public static final String CONSENT_SIGN_PARAM_STR = "consentSignParam";

    /**
     * Kind of a whole message; each kind leads to a different Message class in the parser.
     */
    public enum MSG_TYPE {

        ERROR("error"),
        COMMAND("command");

        private final String type;

        private MSG_TYPE(String t) {
            this.type = t;
        }

        public String toString() {
            return this.type;
        }

        /**
         * Linear scan with an exact, case-sensitive match on the wire string, so "Error" or null
         * returns null; MessageParser turns that null into a JSONException.
         */
        public static MSG_TYPE getEnum(String str) {
            MSG_TYPE[] types = values();

            for (MSG_TYPE t : types) {
                if (t.toString().equals(str)) {
                    return t;
                }
            }

            return null;
        }

    }

    /**
     * The wire strings differ from the constant names, so lookups must use them: "popUpBrowsing"
     * finds POPUP_BROWSING, while "POPUP_BROWSING" or "popupBrowsing" finds nothing.
     */
    public enum MSG_FUNCTION_TYPE {
        BROWSING("browsing"),
        SYSTEM_BROWSING("systemBrowsing"),
        POPUP("popup"),
        TOKEN("token"),
        SCREEN("screen"),
        POPUP_BROWSING("popUpBrowsing"),
        VERSION("version"),
        CONSENT("consent"),
        CONSENT_SIGN("consentSign"),
        LOGOUT("logout"),
        EXIT("exit");

        private final String functionType;

        private MSG_FUNCTION_TYPE(String f) {
            this.functionType = f;
        }

        public String toString() {
            return this.functionType;
        }

        /**
         * Same exact-match scan as MSG_TYPE.getEnum: an unknown or null name gives null, and the
         * parser rejects that message.
         */
        public static MSG_FUNCTION_TYPE getEnum(String str) {
            MSG_FUNCTION_TYPE[] functions = values();

            for (MSG_FUNCTION_TYPE f : functions) {
                if (f.toString().equals(str)) {
                    return f;
                }
            }

            return null;
        }
    }

    /**
     * Keys inside the "value" object; MessageParser requires the key that matches each function
     * and fails if it is missing or empty.
     */
    public enum MSG_VALUE_KEY {

        ERROR_MSG("errorMsg"),
        BROWSING_URL("url"),
        CALLBACK_FN("callbackFn"),
        ORIENTATION("orientation");

        private final String value;

        private MSG_VALUE_KEY(String v) {
            this.value = v;
        }

        public String toString() {
            return this.value;
        }

        public static MSG_VALUE_KEY getEnum(String str) {
            MSG_VALUE_KEY[] keys = values();

            for (MSG_VALUE_KEY v : keys) {
                if (v.toString().equals(str)) {
                    return v;
                }
            }

            return null;
        }

    }

    /**
     * Pairs a name with the int request code; only the int is used for lookups.
     */
    public enum ACTIVITY_REQUEST_CODE {

        GOOGLE_API_AVAILABILITY_USER_RESOLVABLE_ERROR_DIALOG("googleApi", 200),
        AFTER_EXTRA_POPUP("extraPopup", 500);

        private final String codeName;
        private final int codeValue;

        private ACTIVITY_REQUEST_CODE(String name, int value) {

            this.codeName = name;
            this.codeValue = value;
        }

        /**
         * Returns the first constant whose codeValue equals the argument, or null: search(500)
         * gives AFTER_EXTRA_POPUP, and search(201) gives null.
         */
        public static ACTIVITY_REQUEST_CODE search(int value) {
            ACTIVITY_REQUEST_CODE[] values = ACTIVITY_REQUEST_CODE.values();

            for (ACTIVITY_REQUEST_CODE code : values) {
                if (code.codeValue == value) {
                    return code;
                }
            }
            return null;
        }


    }
}
