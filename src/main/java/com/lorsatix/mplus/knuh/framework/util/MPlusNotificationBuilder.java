/*
 * Builds one auto-cancelling notification with the given title, text and tap intent, the default
 * notification sound and a grey accent colour, taking its icons from two drawables looked up by
 * name through MPlusResourceUtil.
 */
package com.lorsatix.mplus.knuh.framework.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * PUSH 메세지 생성 클래스
 *
 */
public class MPlusNotificationBuilder {

	public static Notification generate(Context context,
			String title, String message, PendingIntent pendingIntent) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		int hospitalNo = MPlusResourceUtil.getDrawableIdByName(context, "hospital");
        int logoNo = MPlusResourceUtil.getDrawableIdByName(context, "knuh");

		
		// Before Lollipop only a small icon is set, from the "knuh" drawable; from Lollipop on
		// that drawable becomes the large icon and "hospital" the small one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(logoNo);
		} else {
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), logoNo);
			builder.setLargeIcon(icon);
			builder.setSmallIcon(hospitalNo);
		}

		builder.setColor(0xff9e9e9e);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setContentIntent(pendingIntent);

		return builder.build();
	}

}
