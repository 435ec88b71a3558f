/*
 * Drives the push notification settings screen: it taps a row of the screen's list, picks an item
 * in the dialog that opens, and checks what is shown and saved. choose returns the dialog's items,
 * so a test can check the offered list and make the choice in one step. push sends the push
 * broadcast and returns the notifications posted so far. In the type test, each settings choice
 * comes before its broadcast, because the type chosen decides whether a notification appears.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 31: the time and type choices of the push notification settings, and (job 2) the type
 * chosen there deciding whether a push shows a notification that opens the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationSettingsTest {
	/**
	 * The application of the Robolectric run. Pushes are broadcast to it, and preferences and the
	 * notification manager are read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps a row of the settings list and picks a choice of the dialog it opens; gives the choices. */
	private static List<CharSequence> choose(PushNotificationSettingsActivity screen, int row, int choice) {
		ListView rows = (ListView) screen.findViewById(android.R.id.list);
		// The row index is passed as both position and id. Row 0 is the time row and row 1 is the
		// type row in every test here.
		rows.performItemClick(rows.getChildAt(row), row, row);
		// The tap is expected to have shown an AlertDialog at once. getLatestAlertDialog gives the
		// most recently shown one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The offered items are copied into a list before the click, so the caller can compare
		// them with the expected choices.
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(choice);
		// Runs what the choice posted to the main looper, so the saved values and the shown text
		// are current when the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	private List<Notification> push() {
		// The push comes as a broadcast whose com.parse.Data extra holds JSON. Its message field
		// is the text the notification must show.
		app.sendBroadcast(new Intent("com.cyvitix.mini.PUSH_MESSAGE").putExtra("com.parse.Data", "{\"message\":\"Tonight\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns every notification posted so far, not only the newest. A test that pushes twice
		// therefore counts the first push's notifications as well.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The settings screen builds its Twitter client: twitter4j must read the stand-in's URLs first. */
	@Before
	public void setUp() throws Exception {
		StubServer.shared();
	}

	@Test
	public void timeAndTypeChoicesAreShownAndSaved() {
		PushNotificationSettingsActivity screen = Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup().get();
		assertTrue(visibleTexts(screen).containsAll(Arrays.asList("Notification", "Notification time", "10:00",
				"Notification type", "All")));

		// Time choice 43 of the 48 half-hour slots is 43 × 30 = 1290 minutes, which is 21:30, the
		// value checked below.
		List<CharSequence> times = choose(screen, 0, 43);
		assertEquals(48, times.size());
		assertEquals(Arrays.asList("00:00", "00:30", "23:30"), Arrays.asList(times.get(0), times.get(1), times.get(47)));
		assertEquals("21:30", PreferenceUtil.getString(app, "NOTIFICATION_TIME"));
		// The chosen time is stored twice: in the app's preferences and in the parse_installation
		// preferences file, which is opened here with mode 0 (private).
		assertEquals("21:30", app.getSharedPreferences("parse_installation", 0).getString("notificationTime", null));
		assertTrue(visibleTexts(screen).contains("21:30"));

		// Type choice 1 is Following. It saves the enabled-without-vibration type and shows its
		// label in the row.
		assertEquals(Arrays.asList("All", "Following", "Favorites"), choose(screen, 1, 1));
		assertEquals("NOTIFICATION_TYPE_ENABLED_NO_VIBRATION", PreferenceUtil.getString(app, "NOTIFICATION_TYPE"));
		assertTrue(visibleTexts(screen).contains("Following"));

		screen.findViewById(com.cyvitix.mini.R.id.img_action_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** A rotation builds the screen, and the tutorial's settings page, anew from their saved state. */
	@Test
	public void settingsComeBackAfterARotation() {
		ActivityController<PushNotificationSettingsActivity> screen = Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup();
		// recreate takes the screen through destroy and a new create with its saved instance
		// state.
		screen.recreate();
		assertTrue(visibleTexts(screen.get()).contains("Notification time"));
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
		tutorial.recreate();
		assertTrue(visibleTexts(tutorial.get()).contains("Next"));
	}

	@Test
	public void typeChosenDecidesThePushNotification() {
		PushNotificationSettingsActivity screen = Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup().get();
		// Choosing Favorites (choice 2) makes the push that follows post no notification.
		choose(screen, 1, 2);
		assertTrue(push().isEmpty());

		// Choosing All (choice 0) makes the same push post one notification. It carries the
		// message text, uses all defaults (sound, vibration and lights) and has a content intent
		// that starts the splash.
		choose(screen, 1, 0);
		List<Notification> shown = push();
		assertEquals(1, shown.size());
		assertEquals("Tonight", shadowOf(shown.get(0)).getContentText());
		assertEquals(Notification.DEFAULT_ALL, shown.get(0).defaults);
		// getSavedIntent gives the Intent that the PendingIntent was built from.
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
	}
}
