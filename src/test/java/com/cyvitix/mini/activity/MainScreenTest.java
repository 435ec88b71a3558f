/*
 * Builds MainActivity against the reset StubServer and waits until the New list shows its newest
 * article. It then checks the header title, the side menu's rows, how a tapped row swaps the
 * fragment in fragment_container, the settings button's intent and the no-internet bar driven by
 * connectivity broadcasts. tapRow finds a row's position through MENU_ROWS, so that list must
 * follow the menu's order. Crouton bars are cleared before each test because their queue outlives
 * a test.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.fragment.MainFragment;
import com.cyvitix.mini.fragment.TopPostsFragment;
import com.cyvitix.mini.stub.StubServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 9 and 10: the main screen's header, its side menu and the pages the menu opens, the
 * settings button, and the no-internet bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * tapRow uses indexOf on this list as the menu position, so a row out of order taps the wrong
	 * entry, and an unknown name gives -1.
	 */
	private static final List<String> MENU_ROWS = Arrays.asList("New", "Top Posts", "Popular Tags", "Categories",
			"SPECIAL", "ANIME", "ART", "COSPLAY", "EVENT", "FIGURE", "FOOD", "GAME", "MANGA", "MOVIE", "MUSIC",
			"PRODUCT", "VOCALOID");

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		// Crouton's queue is process-wide: a bar of an earlier test, whose timed removal went with
		// that test's looper, would hold back every later bar.
		Crouton.cancelAllCroutons();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tests start only once the first page is on screen, so its load cannot change the views
		// while assertions run.
		waitUntil(() -> visibleTexts(main).contains("Summer anime preview: first episodes tonight"));
	}

	private String header() {
		return ((TextView) main.findViewById(R.id.page_title)).getText().toString();
	}

	private boolean menuOpen() {
		return main.findViewById(R.id.menu_frame).getVisibility() == View.VISIBLE;
	}

	private void tapRow(String row) {
		ListView rows = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		int position = MENU_ROWS.indexOf(row);
		// getChildAt counts only the views on screen, so the first visible position is subtracted:
		// position 5 in a list showing from position 3 is child 2.
		View view = rows.getChildAt(position - rows.getFirstVisiblePosition());
		rows.performItemClick(view, position, position);
		// Lets the fragment swap and the menu closing run before the caller checks them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** No load of this test may end in the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
	}

	/**
	 * The taller screen lets all seventeen rows be laid out at once for the containsAll check.
	 */
	@Test
	@Config(qualifiers = "h1000dp")
	public void menuButtonOpensAllRowsAndClosesMenu() {
		assertEquals("New", header());
		assertFalse(menuOpen());
		main.findViewById(R.id.menu_button).performClick();
		// Runs the posted work of opening the menu before its visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menuOpen());
		assertTrue(visibleTexts(main).containsAll(MENU_ROWS));
		main.findViewById(R.id.menu_button).performClick();
		assertFalse(menuOpen());
		assertFalse(visibleTexts(main).contains("Popular Tags"));
	}

	@Test
	public void rowOpensItsListAndCurrentRowOnlyClosesMenu() {
		main.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow("Top Posts");
		assertEquals("Top Posts", header());
		assertFalse(menuOpen());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TopPostsFragment);

		main.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Kept so the test can show that tapping the current row leaves the same fragment in
		// place.
		Object shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		tapRow("Top Posts");
		assertFalse(menuOpen());
		assertEquals(shown, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

		main.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow("New");
		assertEquals("New", header());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
	}

	@Test
	public void settingsButtonOpensSettings() {
		main.findViewById(R.id.setting_button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void noInternetBarFollowsConnectivity() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the connection can be restored after the test removes it.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		String bar = main.getString(R.string.no_internet_connection);

		// A null active network means no connection; the broadcast makes the app read connectivity
		// again.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// One second of looper time lets the bar's posted work run before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(visibleTexts(main).contains(bar));

		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(visibleTexts(main).contains(bar));
	}
}
