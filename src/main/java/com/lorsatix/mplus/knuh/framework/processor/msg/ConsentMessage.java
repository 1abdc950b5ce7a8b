/*
 * Command message for the consent function. It adds the userId, the globalParam entries as one
 * string map, and one string map for each element of the consentParam array. The inherited value
 * map holds the callbackFn.
 */
package com.lorsatix.mplus.knuh.framework.processor.msg;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE;

import java.util.List;
import java.util.Map;

public class ConsentMessage extends CommandMessage {

    private String userId;
    private Map<String, String> commonParamMap;
    private List<Map<String, String>> formParamMapList;


    public ConsentMessage(MSG_FUNCTION_TYPE function, Map<String, String> valueMap, String userId, Map<String, String> paramMap, List<Map<String, String>> formParamMapList) {
        super(function, valueMap);

        this.userId = userId;
        // The common parameters are stored under commonParamMap and returned by getParamMap.
        this.commonParamMap = paramMap;
        this.formParamMapList = formParamMapList;
    }

    public String getUserId(){
        return this.userId;
    }

    public Map<String, String> getParamMap() {
        return commonParamMap;
    }

    public List<Map<String, String>> getFormParamMapList() {
        return formParamMapList;
    }

    /**
     * Replaces the parent's text and leaves out function and valueMap.
     */
    public String toString() {

        return "ConsentMessage{"
                + "userId='" + this.userId +'\''
                + ", commonParamMap=" + commonParamMap
                + ", formParamMapList=" + formParamMapList
                + '}';
    }

}
