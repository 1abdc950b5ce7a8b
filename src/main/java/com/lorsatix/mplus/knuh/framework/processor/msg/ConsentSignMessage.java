/*
 * Command message for consentSign. It adds the userId and one string map for each consentSignParam
 * element. Without its own toString, logs show only the parent's function and valueMap.
 */
package com.lorsatix.mplus.knuh.framework.processor.msg;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE;

import java.util.List;
import java.util.Map;

public class ConsentSignMessage extends CommandMessage {

    private String userId;
    private List<Map<String, String>> consentSignMapList;

    public ConsentSignMessage(MSG_FUNCTION_TYPE function, Map<String, String> valueMap, String userId, List<Map<String, String>> consentSignMapList) {
        super(function, valueMap);

        this.userId = userId;
        this.consentSignMapList = consentSignMapList;
    }

    public List<Map<String, String>> getConsentSignMapList() {
        return consentSignMapList;
    }

    public String getUserId() {
        return userId;
    }
}
