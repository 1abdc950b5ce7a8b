package com.lorsatix.mplus.knuh.framework.util;

import android.util.Log;

import com.lorsatix.mplus.knuh.framework.MPlusFrameworkConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 공통 로깅 유틸리티
 *
 */
public class MPlusLogUtil {
	/**
	 * One tag for every level, so all output can be filtered by "MPLUS".
	 */
	private static final String TAG = "MPLUS";
	private static final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
	
	public static void DEBUG(Class<?> clazz, String msg){
		// Every level logs only while DEBUG_MODE is on; otherwise nothing is written.
		if(MPlusFrameworkConstants.DEBUG_MODE){
			printDebug(clazz, msg);
		}
		
	}
	public static void DEBUG(Class<?> clazz, String msg, Throwable tr){
		if(MPlusFrameworkConstants.DEBUG_MODE){
			Log.d(TAG, buildMessage(clazz, msg), tr);
		}
	}
	
	
	/**
	 * Splits msg into chunks of at most 3500 bytes of its default-charset (UTF-8) encoding, each
	 * with its own prefix; a chunk ends before a character that would not fit whole. An 8000-byte
	 * ASCII message prints as 3500, 3500 and 1000 bytes. msg must not be null here.
	 */
	private static void printDebug(Class<?> clazz, String msg){
		byte[] msgByte = msg.getBytes();
		int maxLength = 3500; // 한 번에 출력할 최대 바이트 수
		int start = 0;
		int end = maxLength;
		
		while(true){
			if(msgByte.length > end){	// 남은 길이가 end보다 크면 나눠서 출력
				while((msgByte[end] & 0xC0) == 0x80) end--;	// UTF-8 문자 중간에서 자르지 않음
				Log.d(TAG, buildMessage(clazz, new String(msgByte,start,end-start)));
				start = end;
				end += maxLength;
			} else{
				// An empty message still prints one line holding only the prefix.
				Log.d(TAG, buildMessage(clazz, new String(msgByte,start,msgByte.length-start)));
				break;
			}
		}
	}
	
	public static void INFO(Class<?> clazz, String msg){
		if(MPlusFrameworkConstants.DEBUG_MODE){
			Log.i(TAG, buildMessage(clazz, msg));
		}
		
	}
	
	public static void ERROR(Class<?> clazz, String msg, Throwable tr){
		if(MPlusFrameworkConstants.DEBUG_MODE){
			Log.e(TAG, buildMessage(clazz, msg), tr);
		}
		
	}

	public static void ERROR(Class<?> clazz, String msg){
		if(MPlusFrameworkConstants.DEBUG_MODE){
			Log.e(TAG, buildMessage(clazz, msg));
		}
		
	}
	
	/**
	 * Prefix is the local time to the millisecond and the simple class name, e.g. "09:05:03.120
	 * [MainActivity] ". A null msg leaves just the prefix.
	 */
	private static String buildMessage(Class<?> clazz, String msg) {
		StringBuilder builder = new StringBuilder();
		synchronized (format) {
			builder.append(format.format(new Date())).append(" ");
		}
		builder.append("[").append(clazz.getSimpleName()).append("] ");
		if(msg != null){
			builder.append(msg);
		}
		
		return builder.toString();
	}
	
}
