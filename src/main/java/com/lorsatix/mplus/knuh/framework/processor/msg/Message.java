/*
 * Common view of a parsed message; the processor switches on getType, then on getFunction for
 * commands, and reads parameters from getValueMap.
 */
package com.lorsatix.mplus.knuh.framework.processor.msg;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_FUNCTION_TYPE;
import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants.MSG_TYPE;

import java.util.Map;

public interface Message {

    public MSG_TYPE getType();

    public MSG_FUNCTION_TYPE getFunction();

    public Map<String, String> getValueMap();

}
