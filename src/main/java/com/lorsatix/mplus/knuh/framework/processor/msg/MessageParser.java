/*
 * Turns one JSON string from the page into a Message and signals any unusable input with
 * JSONException. It reads "type", then for commands reads "functionType" and validates the
 * optional "value" object against the key that function requires. For the two consent functions it
 * also reads userId and flattens their parameter object and arrays into string maps. Unknown
 * names, missing fields and empty required values all end in the same exception, which
 * MPlusMessageProcessor catches and logs.
 */
package com.lorsatix.mplus.knuh.framework.processor.msg;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_TYPE;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_VALUE_KEY;
import com.lorsatix.mplus.knuh.framework.util.MPlusLogUtil;
import com.lorsatix.mplus.knuh.framework.util.MPlusStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.CONSENT_COMMON_PARAM_STR;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.CONSENT_PARAM_STR;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.CONSENT_SIGN_PARAM_STR;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.CONSENT_USERID_STR;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE_STR;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_TYPE_STR;
import static com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_VALUE_STR;

public class MessageParser {

    public static Message convert(String jsonStr) throws JSONException {
        // Throws JSONException if the text is not a JSON object.
        JSONObject obj = new JSONObject(jsonStr);
        String type = obj.getString(MSG_TYPE_STR);
        MSG_TYPE msgType = MSG_TYPE.getEnum(type);
        // An unknown type such as "Error" becomes a JSONException, so callers see a single kind of
        // failure.
        if (msgType == null) {
            throw new JSONException("invalid message type : " + type);
        }

        Message message;

        switch (msgType) {

            case ERROR: {
                // Error messages must carry a "value" object with a non-empty errorMsg, or the
                // parse fails.
                JSONObject valueObj = obj.getJSONObject(MSG_VALUE_STR);
                Map<String, String> valueMap = check(valueObj,
                        MSG_VALUE_KEY.ERROR_MSG.toString());
                message = new ErrorMessage(valueMap);
                break;
            }
            case COMMAND: {
                String functionStr = obj.getString(MSG_FUNCTION_TYPE_STR);
                MSG_FUNCTION_TYPE function = MSG_FUNCTION_TYPE.getEnum(functionStr);
                if (function == null) {
                    throw new JSONException("invalid function type : " + functionStr);
                }
                Map<String, String> valueMap = null;
                // The "value" field is optional: when it is absent or JSON null, valueMap stays
                // null. {"type":"command","functionType":"logout"} gives a CommandMessage with a
                // null map.
                if (!obj.isNull(MSG_VALUE_STR)) {
                    // If "value" is present but not an object, getJSONObject throws and the whole
                    // parse fails.
                    valueMap = convertFunction(function, obj.getJSONObject(MSG_VALUE_STR));
                }

                if (function.equals(MSG_FUNCTION_TYPE.CONSENT)) {

                    Map<String, String> paramMap = new HashMap<>();
                    Iterator<String> iterator;
                    // userId and globalParam are required for consent even when "value" is absent.
                    String userId = obj.getString(CONSENT_USERID_STR);

                    JSONObject jsonParam = obj.getJSONObject(CONSENT_COMMON_PARAM_STR);

                    iterator = jsonParam.keys();

                    // Copies every globalParam entry as a string; the HashMap does not keep key
                    // order.
                    while (iterator.hasNext()) {
                        String paramKey = iterator.next();
                        String paramValue = jsonParam.getString(paramKey);
                        paramMap.put(paramKey, paramValue);
                    }


                    List<Map<String, String>> consentMapList = new ArrayList<>();

                    // Each array element must be an object, or getJSONObject throws. An empty
                    // array gives an empty list, and [{"a":"1"},{"b":"2"}] gives two one-entry
                    // maps.
                    JSONArray jsonArray = obj.getJSONArray(CONSENT_PARAM_STR);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        iterator = jsonObj.keys();
                        Map<String, String> consentParamMap = new HashMap<>();

                        while (iterator.hasNext()) {
                            String paramKey = iterator.next();
                            String paramValue = jsonObj.getString(paramKey);
                            consentParamMap.put(paramKey, paramValue);
                        }

                        consentMapList.add(consentParamMap);
                    }

                    message = new ConsentMessage(function, valueMap, userId, paramMap, consentMapList);

                } else if (function.equals(MSG_FUNCTION_TYPE.CONSENT_SIGN)) {

                    Iterator<String> iterator;
                    // Same rules as consent, but no globalParam is read and the array field is
                    // consentSignParam.
                    String userId = obj.getString(CONSENT_USERID_STR);

                    List<Map<String, String>> consentSignMapList = new ArrayList<>();

                    JSONArray jsonArray = obj.getJSONArray(CONSENT_SIGN_PARAM_STR);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        iterator = jsonObj.keys();
                        Map<String, String> consentParamMap = new HashMap<>();

                        while (iterator.hasNext()) {
                            String paramKey = iterator.next();
                            String paramValue = jsonObj.getString(paramKey);
                            consentParamMap.put(paramKey, paramValue);
                        }

                        consentSignMapList.add(consentParamMap);
                    }

                    message = new ConsentSignMessage(function, valueMap, userId, consentSignMapList);

                } else {

                    // Every other function keeps only the checked value map.
                    message = new CommandMessage(function, valueMap);

                }

                break;
            }
            // MSG_TYPE has only the two cased values and null was rejected above, so this branch
            // is unreachable.
            default: {
                throw new JSONException("invalid message type : " + type);
            }
        }
        return message;
    }

    /**
     * Picks the one required key for each function: url for the browsing functions, callbackFn for
     * token, version and both consent functions, and orientation for screen. LOGOUT and EXIT fall
     * to default and get null, so any value object they send is discarded.
     */
    private static Map<String, String> convertFunction(MSG_FUNCTION_TYPE function,
                                                       JSONObject value) throws JSONException {
        Map<String, String> map;
        switch (function) {
            case BROWSING: {
                map = check(value, MSG_VALUE_KEY.BROWSING_URL.toString());
                break;
            }
            case SYSTEM_BROWSING: {
                map = check(value, MSG_VALUE_KEY.BROWSING_URL.toString());
                break;
            }
            case POPUP: {
                map = check(value, MSG_VALUE_KEY.BROWSING_URL.toString());
                break;
            }
            case TOKEN: {
                map = check(value, MSG_VALUE_KEY.CALLBACK_FN.toString());
                break;
            }
            case SCREEN: {
                map = check(value, MSG_VALUE_KEY.ORIENTATION.toString());
                break;
            }
            case VERSION: {
                map = check(value, MSG_VALUE_KEY.CALLBACK_FN.toString());
                break;
            }
            case POPUP_BROWSING: {
                map = check(value, MSG_VALUE_KEY.BROWSING_URL.toString());
                break;
            }
            case CONSENT: {
                map = check(value, MSG_VALUE_KEY.CALLBACK_FN.toString());
                break;
            }
            case CONSENT_SIGN: {
                map = check(value, MSG_VALUE_KEY.CALLBACK_FN.toString());
                break;
            }
            default: {
                MPlusLogUtil.DEBUG(MessageParser.class, "메시지 파라미터 없음. function=" + function);
                map = null;
                break;
            }
        }
        return map;
    }

    // 각 키의 값이 비어 있지 않은지 확인하고 맵으로 반환
    private static Map<String, String> check(JSONObject obj,
                                             String... keys) throws JSONException {
        // Only the listed keys are copied, and other fields are ignored. The first missing key, or
        // a value MPlusStringUtil.isEmpty reports as empty, aborts the whole parse, and the
        // exception text includes the full object.
        Map<String, String> map = new HashMap<String, String>();
        for (String key : keys) {
            String value = obj.getString(key);
            if (MPlusStringUtil.isEmpty(value)) {
                throw new JSONException("invalid value : " + obj);
            }
            map.put(key, value);
        }
        return map;
    }

}
