/*
 * Command message built by MessageParser: it always reports type COMMAND and holds the function
 * plus the value map validated for it. The map is null when the JSON had no value object or the
 * function needs none, such as logout or exit.
 */
package com.lorsatix.mplus.knuh.framework.processor.msg;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_TYPE;

import java.util.Map;

public class CommandMessage implements Message {
	
    private final MSG_FUNCTION_TYPE function;
    private final Map<String, String> valueMap;

    public CommandMessage(MSG_FUNCTION_TYPE function, Map<String, String> valueMap) {
        this.function = function;
        // The map is kept by reference, so later changes to it show through getValueMap.
        this.valueMap = valueMap;
    }

    @Override
    public MSG_TYPE getType() {
        return MSG_TYPE.COMMAND;
    }

    @Override
    public MSG_FUNCTION_TYPE getFunction() {
        return this.function;
    }

    @Override
    public Map<String, String> getValueMap() {
        return this.valueMap;
    }

    @Override
    public String toString() {
        return "CommandMessage{"
                + "function : " + this.function
                + ", valueMap : " + this.valueMap
                + "}";
    }

}
