package com.cyvitix.mini.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvitix.mini.R;
import com.cyvitix.mini.util.PreferenceUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: a push broadcast shows a notification unless the stored type is disabled. The stored
 * value is a new String, as it is once read back from disk.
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
	public void disabledTypeShowsNoNotification() {
		assertTrue(push("NOTIFICATION_TYPE_DISABLED").isEmpty());
	}

	@Test
	public void enabledTypeShowsAppNameAndMessage() {
		List<Notification> shown = push("NOTIFICATION_TYPE_ENABLED");
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.app_name), shadowOf(shown.get(0)).getContentTitle());
		assertEquals("New article", shadowOf(shown.get(0)).getContentText());
		assertEquals(Notification.DEFAULT_ALL, shown.get(0).defaults);
	}

	@Test
	public void noVibrationTypeLeavesVibrationOut() {
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, push("NOTIFICATION_TYPE_ENABLED_NO_VIBRATION").get(0).defaults);
	}
}
