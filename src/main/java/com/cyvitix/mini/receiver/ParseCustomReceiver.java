/*
 * Turns an incoming push broadcast into a status-bar notification unless the stored notification
 * setting is "NOTIFICATION_TYPE_DISABLED". onReceive reads the extra under dataKey as JSON. Only
 * when that JSON holds a messageKey entry does it build a notification whose text is the message
 * and whose tap opens SplashActivity. It then reads the stored notification type again to choose
 * the sound, light and vibration defaults. Malformed JSON is logged and dropped, so no
 * notification appears.
 */
package com.cyvitix.mini.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.SplashActivity;
import com.cyvitix.mini.util.NotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCustomReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"NOTIFICATION_TYPE_DISABLED".equals(NotificationUtil.getNotificationType(context.getApplicationContext()))) {
			try {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					// A missing extra yields null and the broadcast is ignored, while a string
					// that is not JSON throws a JSONException that is caught below.
					String data = bundle.getString(dataKey);
					if (data != null) {
						JSONObject jsonObject = new JSONObject(data);
						if(jsonObject.has(messageKey)) {    
							String message = jsonObject.getString(messageKey);
							PendingIntent contentIntent = PendingIntent.getActivity(context, 100, new Intent(context, SplashActivity.class), 0);
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							
							NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
							builder.setContentIntent(contentIntent)
									.setSmallIcon(R.drawable.notify_icon)
									.setContentTitle(context.getString(R.string.app_name))
									.setContentText(message)
									.setAutoCancel(true)
									.setTicker(message)
									.setWhen(System.currentTimeMillis());
							
							Notification notification = builder.build();
							String type = NotificationUtil.getNotificationType(context.getApplicationContext());
							// The enabled type gets all defaults, and the no-vibration type adds
							// only sound and lights. Any other type that is not disabled shows the
							// notification without these defaults.
							if ("NOTIFICATION_TYPE_ENABLED".equals(type)) {
								notification.defaults = Notification.DEFAULT_ALL;
							} else if ("NOTIFICATION_TYPE_ENABLED_NO_VIBRATION".equals(type)) {
								notification.defaults |= Notification.DEFAULT_SOUND;
								notification.defaults |= Notification.DEFAULT_LIGHTS;
							}
							// A fixed id means each new push replaces the previous notification
							// rather than stacking beside it.
							notificationManager.notify(R.string.notify_receive, notification);
						}
					}
				}
			} catch (JSONException e) {
				Log.w(logTag, e);
			}
		}
	}
	  
	private final String dataKey = "com.parse.Data";
	private final String messageKey = "message";
	private final String logTag = "Parse.com";
}
