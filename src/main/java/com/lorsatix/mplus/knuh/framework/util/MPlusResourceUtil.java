package com.lorsatix.mplus.knuh.framework.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 리소스 유틸리티
 *
 */
public class MPlusResourceUtil {
	public static String getStringById(Context context, int resId){
		return context.getApplicationContext().getString(resId);
	}
	
	public static String getStringByName(Context context, String name){
		int resId = MPlusResourceUtil.getStringIdByName(context, name);
		return context.getString(resId);
	}
	
	public static int getStringIdByName(Context context, String name){
		return MPlusResourceUtil.getResourceIdByName(context, "string", name);
	}
	
	public static int getIdByName(Context context, String name){
		return MPlusResourceUtil.getResourceIdByName(context, "id", name);
	}
	
	public static int getLayoutIdByName(Context context, String name){
		return MPlusResourceUtil.getResourceIdByName(context, "layout", name);
	}
	
	public static int getDrawableIdByName(Context context, String name){
		return MPlusResourceUtil.getResourceIdByName(context, "drawable", name);
	}
	
	/**
	 * Reads the id by reflection from the app's generated R class. Type "drawable" and name "knuh"
	 * read field knuh of com.lorsatix.mplus.knuh.R$drawable. Returns Integer.MAX_VALUE, not 0, when
	 * context is null or the class or field is missing.
	 */
	private static int getResourceIdByName(Context context, String resourceTypeName, String name){
		int resourceId = Integer.MAX_VALUE;	// 찾지 못한 경우의 반환값
		
		if(context == null){
			MPlusLogUtil.ERROR(MPlusResourceUtil.class, 
					"context = " + context + ", resourceTypeName = " + resourceTypeName + ", name = " + name);
		} else{
			Class<?> clazz = null;
			StringBuilder builder = new StringBuilder();
            String packageName = "com.lorsatix.mplus.knuh";

			// packageName is a fixed non-empty literal, so the fully qualified class name is
			// always used.
			if(MPlusStringUtil.isEmpty(packageName)){
				builder.append("R$").append(resourceTypeName);
			} else{
				builder.append(packageName).append(".R$").append(resourceTypeName);
			}
			
			try {
				clazz = Class.forName(builder.toString());
				Field field = clazz.getField(name);
				resourceId = field.getInt(clazz);
			} catch (Exception e) {
				MPlusLogUtil.ERROR(MPlusResourceUtil.class, "리소스 찾기 실패", e);
			}
		}
		
		return resourceId;
	}
}
