/*
 * Helpers around Android system services: clearing notifications, turning a push payload Bundle
 * into the fields shown to the user, and asking ActivityManager or PackageManager whether a
 * service runs, whether the app is visible, whether a package is installed and which tasks are
 * running. The methods keep no state and read the system afresh on each call.
 */
package com.lorsatix.mplus.knuh.framework.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class MPlusServiceUtil {
		
	/**
	 * 전체 알림 바 삭제
	 */
	public static void cancelAllNotification(Context context) {
        NotificationManager notiManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notiManager.cancelAll();
	}
	
	
	public static Bundle parsePushBundle(Context context, Bundle data) {
		Bundle bundle = new Bundle();
		String jsonData;
		
		try {
			// The "MSG" extra is URL-decoded as UTF-8 first, which also turns '+' into a space; if
			// decoding throws, the raw text is used unchanged.
			jsonData = URLDecoder.decode(data.getString("MSG"), "UTF-8");
		} catch (Exception e) {
			MPlusLogUtil.DEBUG(MPlusServiceUtil.class, "디코딩 필요없는 것으로 인식  " + data);
			jsonData = data.getString("MSG");	//디코딩이 필요없는 원문
		}
		
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			bundle.putString("ID", data.getString("ID"));
			bundle.putString("pid", jsonObj.getString("pid"));
			bundle.putString("title", jsonObj.getString("title"));
			bundle.putString("regDt", jsonObj.getString("regDt"));
		} catch (Exception e) {
			MPlusLogUtil.ERROR(MPlusServiceUtil.class, "push 분석 에러 : " + data.getString("MSG"), e);
			bundle.putString("ID", data.getString("ID"));
			bundle.putString("title", MPlusResourceUtil.getStringByName(context, "mf_message_received"));
		}
		
		return bundle;
	}
	
	/**
	 * Service가 동작 중인지 확인
	 * @param appCtx
	 * @param serviceClassName
	 */
	public static boolean isServiceRunning(Context appCtx, String serviceClassName) {
		ActivityManager activityManager =
				(ActivityManager) appCtx.getSystemService(Context.ACTIVITY_SERVICE);

		boolean isRunning = false;
		List<ActivityManager.RunningServiceInfo> serviceList
				= activityManager.getRunningServices(Integer.MAX_VALUE);

		// The name must equal the full class name exactly; getRunningServices(Integer.MAX_VALUE)
		// asks for every running service.
		for(ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if(serviceInfo.service.getClassName().equals(serviceClassName)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
	
	/**
	 * App이 background(invisible상태)인지 확인
	 * @param context
	 */
	public static boolean isApplicationBackground(final Context context) {
		// Stays true when no process with this package's exact name is listed.
		boolean isBackground = true;
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	    // Only the first process named exactly as the package is checked; processes named with a
	    // ":" suffix do not match.
	    for(ActivityManager.RunningAppProcessInfo info : processes) {
	        if(!info.processName.equals(context.getPackageName())) {
	            continue;
	        }
	        // 중요도가 visible(200) 이상이면 보이는 상태. 서비스(300)만 있는 프로세스는 background
	        if(info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
	            isBackground = false;
	        }
	        break;
	    }
	    
	    return isBackground;
	}
	
	/**
	 * App이 설치 됐는지 확인
	 * @param context
	 * @param packageName
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters; the returned info is discarded and a
			// missing package is logged and reported as false.
			context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			MPlusLogUtil.ERROR(MPlusServiceUtil.class, e.toString());
			return false;
		}

		return true;
	}
	
	public static String getActivityStackList(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
        // Lists at most ten tasks, each as a block with its id, the short class names of its top
        // and base activities, running/total activity counts and description.
        List< ActivityManager.RunningTaskInfo > tasks = activityManager.getRunningTasks(10);
        
        for( ActivityManager.RunningTaskInfo task : tasks) {
        	builder.append("- task id : ").append(task.id).append("\n");
        	builder.append("  * top : ").append(task.topActivity.getShortClassName()).append("\n");
        	builder.append("  * base : ").append(task.baseActivity.getShortClassName()).append("\n");
        	builder.append("  * activities : ").append(task.numRunning).append("/").append(task.numActivities).append("\n");
        	builder.append("  * desc : ").append(task.description).append("\n");
        }
        
        return builder.toString();
    }
}
