/*
 * Keeps app settings in one private SharedPreferences file: a one-shot start page, the device
 * token, the last domain, and per-pId recent messages with their send times. One instance is
 * created on the first getInstance call and returned from then on, so later calls ignore their
 * context. Every write uses commit, so it completes before returning and reports whether it
 * succeeded.
 */
package com.lorsatix.mplus.knuh.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 저장값 유틸리티 클래스
 *
 */
public class MPlusPreferenceUtil {
	
	private static final String PREFERENCE_NAME = "MCARE_PREF";
	
	private static final String KEY_START_PAGE = "start_page";
	private static final String KEY_DEVICE_TOKEN = "device_token";
	/**
	 * Used as a suffix after the pId, so pId "A1" stores its message under "A1_recent_msg" and its
	 * time under "A1_recent_msg_dt".
	 */
	private static final String KEY_RECENT_MSG = "_recent_msg";
	private static final String KEY_RECENT_MSG_DT = "_recent_msg_dt";
	private static final String KEY_RECENT_DOMAIN = "recent_domain";
	
	private static MPlusPreferenceUtil util;
	
	/**
	 * Set once and never reset, so the instance keeps the first context it was given for the life
	 * of the process.
	 */
	private static boolean bInit;
	private final Context context;
	
	private MPlusPreferenceUtil(Context context){
		this.context = context;
	}

	public static MPlusPreferenceUtil getInstance(Context context){
		if(!bInit) {
			bInit = true;
			util = new MPlusPreferenceUtil(context);
		}
		return util;
	}
	
	/**
	 * 진입 URL 정보 반환 
	 * 1) 저장된 URL이 있으면 반환하고 저장값은 비운다
	 * 2) 저장된 게 없으면 기본값 반환
	 * 
	 * @param fixURL 기본 진입 URL
	 */
	public String getStartPage(String fixURL) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String url = pref.getString(KEY_START_PAGE, null); 
		
		// An empty string counts as unset, and that is what setStartPage("") writes, so a stored
		// page is returned once and the next call falls back to fixURL.
		if(url == null || "".equals(url)) {
			url = fixURL;
		} else {
			setStartPage("");
		}
		
		return url;
	}
	
	public boolean setStartPage(String startPage) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_START_PAGE, startPage);
		return editor.commit();
	}
	
	/**
	 * 디바이스 토큰 저장
	 */
	public boolean setDeviceToken(String deviceToken) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_DEVICE_TOKEN, deviceToken);
		return editor.commit();
	}
	
	/**
	 * 디바이스 토큰 반환
	 */
	public String getDeviceToken() {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// 저장된 값이 없으면 null
		String deviceToken = pref.getString(KEY_DEVICE_TOKEN, null);
		return deviceToken;
	}

	/**
	 * pId별 최근 본 메세지 반환 (오늘 메세지가 아니면 삭제 후 null)
	 */
	public String getRecentMessage(String pId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String recentMessage = pref.getString(pId + KEY_RECENT_MSG, null);
		
		// A message is kept only for the day it was sent: if the first ten characters of its
		// stored time differ from today's yyyy-MM-dd, both keys are removed and null is returned.
		if(!MPlusStringUtil.isEmpty(recentMessage)) {
			String recentMessageDate = getRecentMessageDt(pId);
			if(!MPlusStringUtil.isToday(recentMessageDate)) {
				pref.edit().remove(pId + KEY_RECENT_MSG).remove(pId + KEY_RECENT_MSG_DT).commit();
				recentMessage = null;
			}
		}
		 
		return recentMessage; 
	}
	
	/**
	 * pId별 최근 본 메세지의 보낸시각 반환 
	 */
	private String getRecentMessageDt(String pId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String regDt = pref.getString(pId + KEY_RECENT_MSG_DT, null);
		return regDt;
	}
	
	/**
	 * 최근 본 PUSH 메세지 저장 
	 */
	public boolean setRecentMessage(String pId, String msg, String regDt) {
		boolean isSuccess = false;
		
		if(pId != null && regDt != null) {
			String savedDt = getRecentMessageDt(pId);
			
			// Times are compared as text ignoring case, which orders them by time only when both
			// use the same fixed-width format such as yyyy-MM-dd HH:mm:ss. An equal or older time
			// saves nothing and returns false, as does a null pId or regDt.
			if(savedDt == null
					|| savedDt.compareToIgnoreCase(regDt) < 0) {
				// 저장된 메세지보다 새로운 메세지인 경우에만 메세지와 날짜를 저장
				SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(pId + KEY_RECENT_MSG_DT, regDt);
				editor.putString(pId + KEY_RECENT_MSG, msg);
				isSuccess = editor.commit();	
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 최근 접근한 도메인 반환
	 */
	public String getRecentDomain(String servProfile) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// servProfile is only the fallback when no domain was ever saved; it is not written back.
		return pref.getString(KEY_RECENT_DOMAIN, servProfile);
	}
	
	public boolean setRecentDomain(String domain) {
		boolean isSuccess = false;
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if(domain != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_RECENT_DOMAIN, domain);
			isSuccess = editor.commit();
		}

		return isSuccess;
	}
}
