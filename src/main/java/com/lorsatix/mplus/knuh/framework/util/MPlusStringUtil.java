/*
 * String and date helpers: formatting and parsing dates with shared SimpleDateFormat fields in the
 * default locale and zone, testing for empty text and today's date, lenient conversions, building
 * a javascript: URL that calls a page function, and mapping between parameter and column names
 * through an enum's own methods.
 */
package com.lorsatix.mplus.knuh.framework.util;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MPlusStringUtil {
	private static final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat yyyyMMddHHmmssFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	
	
	public static String convertDateString(Date date, String dateFormat){
		SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return dFormat.format(date);
	}
    
	/**
	 * Returns null when date does not match prevFormat; otherwise a value read with yyyyMMdd comes
	 * out with dashes under yyyy-MM-dd.
	 */
	public static String convertDateString(String date, String prevFormat, String changeFormat) {
		String convertedString = null;
		SimpleDateFormat prevDateFormat = new SimpleDateFormat(prevFormat, Locale.getDefault());
		SimpleDateFormat changeDateFormat = new SimpleDateFormat(changeFormat, Locale.getDefault());
		
		try {
			Date formatDate = prevDateFormat.parse(date);
			convertedString = changeDateFormat.format(formatDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertedString;
	}
	
	public static String convertDateTimeString(Date dt) {
		return iso8601Format.format(dt);
	}
	
	/**
	 * Expects yyyy-MM-dd HH:mm:ss; on a parse failure it logs and returns null.
	 */
	public static Date convertStringtoDate(String ds) {
		Date d;

		try {
			d = iso8601Format.parse(ds);
		} catch (ParseException e) {
			MPlusLogUtil.ERROR(MPlusStringUtil.class, "fail to convert : convertStringtoDate("+ds+")");
			d = null;
		}

		return d;
	}
	
	public static String convertYYYYMMDD(Date dt) {
		return yyyyMMddFormat.format(dt);
	}
	
	public static String convertYYYYMMDDHHMMSS(Date dt) {
		return yyyyMMddHHmmssFormat.format(dt);
	}
	
	public static long convertTimeStamp(String dt) {
		long timeStamp;

		try {
			Date d;
			// Tries date and time first, then date only, which yields midnight of that day in the
			// default zone; if both fail it returns Long.MIN_VALUE instead of throwing.
			try {
				d = iso8601Format.parse(dt);	
			} catch(Exception e) {
				d = yyyyMMddFormat.parse(dt);
			}
					
			timeStamp = d.getTime();
		} catch (ParseException e) {
			MPlusLogUtil.ERROR(MPlusStringUtil.class, "fail to convert : convertTimeStamp("+dt+")", e);
			timeStamp = Long.MIN_VALUE;
		}

		return timeStamp;
	}
	
	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, so "  " is empty.
		return (str == null) ? true : "".equals(str.trim());
	}
	
	public static boolean isToday(String strDt) {
		boolean retValue = false;
		
		if(!isEmpty(strDt)) {
			// Only the leading yyyy-MM-dd is compared with today's date in the default zone, so
			// the time part of a yyyy-MM-dd HH:mm:ss value is ignored.
			String datePart = strDt.substring(0,10);
			String today = convertYYYYMMDD(new Date());
			retValue = datePart.equals(today);
		}
		
		return retValue;
	}

	public static String getNull2EmptyString(String str) {
		// The four-letter text "null" is also mapped to an empty string.
		return (str == null || "null".equals(str)) ? "" : str;
	}

	public static int convertStringToInteger(String value) {
		// Null or non-numeric text gives 0, the same as a real "0".
		int num = 0;

		if(value != null){
			try {
				num = Integer.parseInt(value);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return num;
	}
	/**
	 * JavscriptInterface 콜백 함수 반환
	 * @param fn
	 * @param parameters
	 */
	public static String getCallbackFnString(String fn, Object... parameters) {
		StringBuilder builder = new StringBuilder();
		builder.append("javascript:").append(fn).append("(");
		
		// Strings are wrapped in single quotes after escaping backslash, quote, newline and
		// carriage return; all other values, JSONObject included, are appended by toString, so a
		// JSONObject becomes an object literal. fn "cb" with "it's" and 5 gives
		// javascript:cb('it\'s', 5).
		if(parameters != null){
			for (int i = 0; i < parameters.length ; i++) {
				if(parameters[i] instanceof String)
				{
					// 문자열 리터럴이 깨지지 않도록 이스케이프
					String escaped = ((String) parameters[i]).replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
					builder.append("'").append(escaped).append("'");
				} else if(parameters[i] instanceof JSONObject)
				{
					builder.append(parameters[i]);
				} else
				{
					builder.append(parameters[i]);	
				}
				
				if(i < parameters.length - 1){
					builder.append(", ");
				}
			}
		}
		
		builder.append(")");
		return builder.toString();
	}
	
	/**
	 * Enum에서 paramName으로 컬럼명 찾기
	 * @param clazz
	 * @param paramName
	 */
	public static String convertParamNameToColumnName(Class<?> clazz, String paramName) 
			throws Exception {
		String columnName = null;
		
		// A non-enum class gives null. Because of the break only the first constant is used: its
		// getParamName(String) is called with paramName and getColumnName is called on that
		// result; if that second call throws, null is returned, while a missing method makes
		// getMethod throw to the caller.
		if(clazz.isEnum()) {
			Object[] enumConstants = clazz.getEnumConstants();
			
			for (Object object : enumConstants) {
				Method method = clazz.getMethod("getParamName",
					    new Class<?>[] { String.class });
				
				if(method != null)
				{
					Object filterColumn
					 = method.invoke(object, new Object[] { paramName });
					method = clazz.getMethod("getColumnName");
					
					try
					{
						columnName = (String) method.invoke(filterColumn);	
					} catch(Exception e)
					{
						MPlusLogUtil.DEBUG(MPlusStringUtil.class, paramName + "은 컬럼명이 아님");
						columnName = null;
					}
				

				break;
				}
			}
		}
		
		return columnName;
	}
	
	/**
	 * Enum에서 컬럼명으로 ParamName 찾기
	 * @param clazz
	 * @param columnName
	 */
	public static String convertColumnNameToParamName(Class<?> clazz, String columnName) 
			throws Exception {
		String paramName = null;
		
		// Mirrors the method above with the roles swapped, but a failing getParamName call here is
		// not caught and reaches the caller.
		if(clazz.isEnum()) {
			Object[] enumConstants = clazz.getEnumConstants();
			
			for (Object object : enumConstants) {
				Method method = clazz.getMethod("getColumnName",
					    new Class<?>[] { String.class });
				
				if(method != null)
				{
					Object filterParam
					 = method.invoke(object, new Object[] { columnName });
					method = clazz.getMethod("getParamName");
					paramName = (String) method.invoke(filterParam);
				  break;	
				}
			}
		}
		
		return paramName;
	}
	
}
