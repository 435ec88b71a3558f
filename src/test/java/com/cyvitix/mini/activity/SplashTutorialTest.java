/*
 * Launches the splash as the launcher would, checks which screen it hands over to after its delay,
 * and walks through the tutorial's two pager pages. splashHandOver idles the main looper in two
 * steps, 400 ms and then 100 ms more. Nothing may be started after the first step, and the splash
 * must be finishing after the second; it returns the started intent, or null. FIRST_BOOT_FLAG
 * chooses between the tutorial and the main screen. Pending page views in PV_COUNT_UP are posted
 * to the server on the first run.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Jobs 7, 3 and 8: the splash hands over to the tutorial on first run (posting pending page
 * views), to the main screen later, or to nothing after back; the tutorial's two pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTutorialTest {
	private StubServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private static Intent launcher() {
		// A launcher intent that targets the splash by package and class name.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.cyvitix.mini", SplashActivity.class.getName());
	}

	private Intent splashHandOver(boolean pressBack) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		if (pressBack) {
			// Back is pressed before the delay runs out, which cancels the hand-over.
			splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// At 400 ms nothing has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// At 500 ms in all the splash is finishing. The next screen has been started, or none
		// after back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** No load of this test may end in the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
	}

	@Test
	public void firstRunPostsPageViewsAndOpensTutorialLaterRunsMain() throws Exception {
		// Three pending views, 101 twice and 102 once, stored as a comma-separated list. After
		// they are posted, the server's counts reach the expected totals and the list is emptied.
		PreferenceUtil.putString(app, "PV_COUNT_UP", "101,102,101");
		assertEquals(TutorialActivity.class.getName(), splashHandOver(false).getComponent().getClassName());
		waitUntil(() -> server.getPageViews("101") == 342 && server.getPageViews("102") == 513);
		assertEquals("", PreferenceUtil.getString(app, "PV_COUNT_UP"));

		// With the first-boot flag false, the same launch goes to the main screen.
		PreferenceUtil.putBoolean(app, "FIRST_BOOT_FLAG", false);
		assertEquals(MainActivity.class.getName(), splashHandOver(false).getComponent().getClassName());
	}

	@Test
	public void backOnSplashCancelsHandOver() {
		// After back, the splash still finishes but starts nothing.
		assertNull(splashHandOver(true));
	}

	/** Lets the pager's page turn run its course, as the frames drawn on a device do. */
	private static void settle(Activity activity) {
		// A second of posted work runs first. Then the whole window is drawn onto a bitmap, since
		// the pager advances its scroll while it draws, and a last idle runs what the drawing
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the window's size, so the window must already be laid out with a size
		// above zero.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tutorialPagesSaveChoicesAndFinishOpensMain() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertTrue(visibleTexts(tutorial).contains("Next"));
		tutorial.findViewById(R.id.tutorial_next_page_button).performClick();
		settle(tutorial);
		// Next moves to page 1. That page shows Finish instead of Next, plus the settings rows
		// with the default time 10:00.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(visibleTexts(tutorial).contains("Finish"));
		assertFalse(visibleTexts(tutorial).contains("Next"));
		assertTrue(visibleTexts(tutorial).contains("10:00"));

		ListView rows = (ListView) tutorial.findViewById(android.R.id.list);
		// Row 0 is the time row, and its dialog lists 48 half-hour times.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(48, times.getListView().getCount());
		// Item 15 is 15 × 30 = 450 minutes after midnight.
		shadowOf(times).clickOnItem(15); // 07:30
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// Type choice 2 saves the disabled type, while the row shows the favorite label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(tutorial).contains("07:30"));
		assertTrue(visibleTexts(tutorial).contains(tutorial.getString(R.string.notification_type_favorite)));
		assertEquals("NOTIFICATION_TYPE_DISABLED", PreferenceUtil.getString(app, "NOTIFICATION_TYPE"));
		// The tutorial saves the time to the parse_installation preferences, as the settings
		// screen does.
		assertEquals("07:30", app.getSharedPreferences("parse_installation", 0).getString("notificationTime", null));

		// The back button returns to page 0 and swaps Finish for Next again.
		tutorial.findViewById(R.id.backButton).performClick();
		settle(tutorial);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(visibleTexts(tutorial).contains("Next"));
		assertFalse(visibleTexts(tutorial).contains("Finish"));

		tutorial.findViewById(R.id.tutorial_next_page_button).performClick();
		settle(tutorial);
		// Finish starts the main screen, finishes the tutorial and sets the first-boot flag false.
		// The default of true makes the check fail if the flag was never written.
		tutorial.findViewById(R.id.finishButton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
		assertFalse(PreferenceUtil.getBoolean(app, "FIRST_BOOT_FLAG", true));
	}
}
