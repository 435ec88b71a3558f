package com.cyvitix.mini.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvitix.mini.util.PreferenceUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: a push broadcast under the no-vibration type shows a notification without vibration. The
 * stored value is a new String, as it is once read back from disk.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseCustomReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<Notification> push(String type) {
		PreferenceUtil.putString(app, "NOTIFICATION_TYPE", new String(type));
		app.sendBroadcast(new Intent("com.cyvitix.mini.PUSH_MESSAGE").putExtra("com.parse.Data", "{\"message\":\"New article\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void noVibrationTypeLeavesVibrationOut() {
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, push("NOTIFICATION_TYPE_ENABLED_NO_VIBRATION").get(0).defaults);
	}
}
