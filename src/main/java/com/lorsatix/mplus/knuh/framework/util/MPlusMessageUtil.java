/*
 * Builds the small JSON replies of the form {"success": ..., "result": ...}; the three overloads
 * differ only in the type of the success value and of the result. Each leaves out "result" when it
 * is null and, if put throws, logs the inputs and returns null, so callers must handle a null
 * reply.
 */
package com.lorsatix.mplus.knuh.framework.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공통 메세지 유틸리티
 *
 */
public class MPlusMessageUtil {

	public static JSONObject genActionResult(Boolean ret, String msg) {
		JSONObject obj = null;
		
		try{
			obj = new JSONObject();
			obj.put("success", ret);
			
			if(msg != null)
			{
				obj.put("result", msg);
			}
		} catch(JSONException e){
			MPlusLogUtil.ERROR(MPlusMessageUtil.class, "ret : " + ret + ", msg : " + msg, e);	
			obj = null;
		}
		
		return obj;
	}
	
	public static JSONObject genActionResult(String successText, String resultMsg) {
		JSONObject obj = null;
		
		try{
			obj = new JSONObject();
			// The flag is stored as the given text, not a boolean, so "true" appears as a quoted
			// string in the JSON.
			obj.put("success", successText);
			
			if(resultMsg != null){
				obj.put("result", resultMsg);
			}
		} catch(JSONException e){
			MPlusLogUtil.ERROR(MPlusMessageUtil.class, "successText : " + successText 
					+ ", resultMsg : " + resultMsg, e);	
			obj = null;
		}
		
		return obj;
	}
	
	public static JSONObject genActionArrayResult(Boolean ret, JSONArray array) {
		JSONObject obj = null;
		
		try{
			obj = new JSONObject();
			obj.put("success", ret);
			
			if(array != null){
				obj.put("result", array);	
			}
		} catch(JSONException e){
			MPlusLogUtil.ERROR(MPlusMessageUtil.class, "ret : " + ret 
					+ ", array : " + array, e);		
			obj = null;
		}
		
		return obj;
	}
	
}
