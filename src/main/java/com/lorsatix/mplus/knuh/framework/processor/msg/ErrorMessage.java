/*
 * Error report from the page: type ERROR, no function, and a value map that the parser checked to
 * contain a non-empty errorMsg. MPlusMessageProcessor only logs that map.
 */
package com.lorsatix.mplus.knuh.framework.processor.msg;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_TYPE;

import java.util.Map;

public class ErrorMessage implements Message {
	
    private final Map<String, String> valueMap;

    public ErrorMessage(Map<String, String> valueMap) {
        this.valueMap = valueMap;
    }
	
    @Override
    public MSG_TYPE getType() {
        return MSG_TYPE.ERROR;
    }

    // 오류 메시지에는 기능 유형이 없음
    @Override
    public MSG_FUNCTION_TYPE getFunction() {
        // Callers must check getType first; MPlusMessageProcessor routes ERROR messages before it
        // ever reads the function.
        return null;
    }

    @Override
    public Map<String, String> getValueMap() {
        return this.valueMap;
    }

    @Override
    public String toString() {
        return "ErrorMessage {" +
                "value : " + this.valueMap +
                '}';
    }
    
}
