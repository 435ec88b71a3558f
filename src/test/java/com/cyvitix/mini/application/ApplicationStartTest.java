package com.cyvitix.mini.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvitix.mini.util.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: Robolectric starts the manifest's Application, whose onCreate opens the six stores
 * through their providers before it saves the notification defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void onCreateOpensAllSixStores() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof TokyoCyviTixApplication);
		for (String db : new String[] { "NEWARTICLE", "NEWSPECIAL", "TOPPOSTS", "ONECATEGORY", "LATESTCATEGORY", "TAG" }) {
			assertTrue(db, app.getDatabasePath(db).exists());
		}
		assertEquals("NOTIFICATION_TYPE_ENABLED", NotificationUtil.getNotificationType(app));
	}
}
