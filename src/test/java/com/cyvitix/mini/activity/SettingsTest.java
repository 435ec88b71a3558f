/*
 * Opens the settings screen the way a user does: from the main screen's settings button, once the
 * main list shows "New". It then checks the screen's rows, connection icons, simple-mode checkbox
 * and Facebook row. The Facebook SDK keeps one active Session for the whole run, so setUp and
 * tearDown each install a new one. The connected test opens a session from a token before the
 * screen is built, so the screen finds it open when it is created.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 28, 29 and 18: the settings screen from the main screen's settings button, its connection
 * icons, Facebook connect and disconnect, and the simple-mode checkbox.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		// Resets the shared server so the main screen loads its default list.
		StubServer.shared().reset();
		// The SDK's active session outlives a test: start from a new one, not null, since the
		// replaced session's callbacks (of earlier tests' screens) read the active session.
		Session.setActiveSession(new Session(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		// A new session is installed after the test too. The main looper is then idled so work
		// posted by the change runs before the next test starts.
		Session.setActiveSession(new Session(RuntimeEnvironment.getApplication()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingActivity openSettings() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The settings button is clicked only after the main list has loaded, which the "New" text
		// shows.
		waitUntil(() -> visibleTexts(main).contains("New"));
		main.findViewById(R.id.setting_button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		// The settings screen is built from the very intent that the main screen started.
		return Robolectric.buildActivity(SettingActivity.class, started).setup().get();
	}

	private static boolean shown(SettingActivity settings, int id) {
		return settings.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void settingsShowsRowsDisconnectedAndOpensItsScreens() throws Exception {
		SettingActivity settings = openSettings();
		assertTrue(visibleTexts(settings).containsAll(Arrays.asList("Settings", "Facebook", "Twitter", "Simple list mode",
				"Push notifications", "About")));
		// At the start, each service shows its disconnected icon and hides its connected one.
		assertTrue(shown(settings, R.id.iv_facebook_disconnected) && !shown(settings, R.id.iv_facebook_connected));
		assertTrue(shown(settings, R.id.iv_twitter_disconnected) && !shown(settings, R.id.iv_twitter_connected));

		settings.findViewById(R.id.ll_push_notification_row).performClick();
		assertEquals(PushNotificationSettingsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.ll_about_row).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.img_action_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void simpleModeCheckboxSetsTheModeTheListsRead() throws Exception {
		SettingActivity settings = openSettings();
		// Checking stores "1" and unchecking stores an empty string. SwipeTest sets "1" itself to
		// put the lists in simple mode.
		settings.findViewById(R.id.cb_simple_mode).performClick();
		assertEquals("1", PreferenceUtil.getString(settings, "SIMPLE_MODE_KEY"));
		settings.findViewById(R.id.cb_simple_mode).performClick();
		assertEquals("", PreferenceUtil.getString(settings, "SIMPLE_MODE_KEY"));
	}

	@Test
	public void facebookRowStartsTheSdkLogin() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.ll_facebook_row).performClick();
		// The main looper is idled so that the login started by the click is recorded before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// The SDK starts its LoginActivity for a result, so the intent is read from the for-result
		// queue.
		Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void openSessionShowsConnectedAndDisconnectClearsIt() throws Exception {
		// The token is valid for 3600000 ms, one hour from now, and has the email permission, so
		// the session is open when the screen is built.
		AccessToken token = AccessToken.createFromExistingAccessToken("fb-token", new Date(System.currentTimeMillis() + 3600000L),
				new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("email"));
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), token, null);
		SettingActivity settings = openSettings();
		assertTrue(shown(settings, R.id.iv_facebook_connected) && !shown(settings, R.id.iv_facebook_disconnected));

		// With a session open, the same row disconnects. The active session ends closed and the
		// icons swap back.
		settings.findViewById(R.id.ll_facebook_row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(shown(settings, R.id.iv_facebook_disconnected) && !shown(settings, R.id.iv_facebook_connected));
	}
}
