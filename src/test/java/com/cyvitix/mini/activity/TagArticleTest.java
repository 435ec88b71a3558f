/*
 * Drives the tag article screen under Robolectric. setUp opens the main activity, taps the menu
 * button, picks side-menu row 2, waits for the "#Miku" row of the popular tags list, taps it and
 * keeps the intent that tap started. Each test then calls open, which builds TagArticleActivity
 * from that intent and waits for a full first page before it checks paging, pull-to-refresh, the
 * action bar buttons, the no-connection bar, receiver removal or simple mode. tearDown drains
 * background tasks and then destroys the tag screen, if still alive, and the main activity.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.await;
import static com.cyvitix.mini.ScreenTestSupport.pullDown;
import static com.cyvitix.mini.ScreenTestSupport.rows;
import static com.cyvitix.mini.ScreenTestSupport.scrollUntil;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.ws.util.TomWsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 17: the articles of a tag, opened by tapping "#Miku" in Popular Tags (9 articles, 6 a page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TagArticleTest {
	/**
	 * Title the tests expect on the first page; in simple mode the category label "ANIME" must be
	 * the visible text just before it.
	 */
	private static final String NEWEST = "Summer anime preview: first episodes tonight";

	/**
	 * Captured in setUp from the tag tap; open() replays it so the activity under test gets the
	 * same extras a real tap sends.
	 */
	private Intent tagIntent;
	private ActivityController<MainActivity> mainController;
	/**
	 * Kept so tearDown and closedScreenNoLongerListensForTheConnection can drive the screen's
	 * lifecycle themselves.
	 */
	private ActivityController<TagArticleActivity> screenController;
	private TagArticleActivity screen;
	/**
	 * The ListView inside the pull-to-refresh wrapper; set by open(), so it is only usable after
	 * open() has run.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		main.findViewById(R.id.menu_button).performClick();
		// Idling the main looper lets the opened menu lay out its rows before getChildAt reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// getChildAt(2) assumes the menu is still scrolled to its top, so child 2 is adapter
		// position 2.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await(() -> visibleTexts(main).contains("#Miku"));
		ListView tags = ((PullToRefreshListView) main.findViewById(R.id.popular_tags_list)).getRefreshableView();
		// getChildAt counts only rows on screen, so the first visible position is subtracted from
		// adapter position 1; for example, with a header scrolled off and first visible position
		// 1, child 0 is tapped.
		tags.performItemClick(tags.getChildAt(1 - tags.getFirstVisiblePosition()), 1, 1);
		tagIntent = shadowOf(main).getNextStartedActivity();
	}

	/** No task or list of this test may go on into the next one. */
	@After
	public void tearDown() throws Exception {
		// Tasks are drained before the activities are destroyed, so any load still running
		// delivers its result to a live screen.
		waitForTasks();
		// closedScreenNoLongerListensForTheConnection has already destroyed the screen, so it is
		// not taken through the lifecycle a second time.
		if (!screen.isDestroyed()) {
			screenController.pause().stop().destroy();
		}
		mainController.pause().stop().destroy();
	}

	private void open() throws Exception {
		screenController = Robolectric.buildActivity(TagArticleActivity.class, tagIntent).setup();
		screen = screenController.get();
		list = ((PullToRefreshListView) screen.findViewById(R.id.main_list)).getRefreshableView();
		// Six rows is one full page of the tag's 9 articles, so page one has arrived once this
		// holds.
		await(() -> rows(list) == 6);
		// The extra 200 ms lets work the screen posts after the load run before any assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void tagsArticlesWithNextPageOnScrollAndPullToRefresh() throws Exception {
		open();
		assertTrue(visibleTexts(screen).containsAll(Arrays.asList("Miku", NEWEST, "ANIME", "42", "New Miku song tops the weekly chart")));
		// Nine rows are 6 from page one and the 3 left on page two, so scrolling this far forces
		// the next-page load.
		scrollUntil(list, 9);
		// The spinner a page put up 100 ms later may show again and load once more: wait until it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Only once the footer spinner is hidden is the second page taken as finished.
		await(() -> !list.findViewById(R.id.common_list_footer_progress).isShown());
		assertTrue(visibleTexts(screen).contains("Spring anime wrap-up: the ten shows we kept watching"));

		// Sends one page view for article 116 straight to the server, so the reload below can show
		// the count moving from "42" to "43".
		TomWsUtil.requestPostPV(screen, new JSONObject().put("article_ids", new JSONArray().put("116")));
		// The list goes back to its first row and settles before the pull gesture.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View pull = screen.findViewById(R.id.main_list);
		pullDown(pull);
		// Six rows after the pull show the reload replaced both pages with page one instead of
		// appending to them.
		await(() -> rows(list) == 6 && visibleTexts(screen).contains("43"));
	}

	@Test
	public void settingsButtonOpensSettingsAndBackCloses() throws Exception {
		open();
		screen.findViewById(R.id.actionbar_setting_button).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.actionbar_back_button).performClick();
		// isFinishing is true once the back button has called finish, even though the activity is
		// not yet destroyed.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lostConnectionShowsNoInternetBar() throws Exception {
		open();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		String bar = screen.getString(R.string.no_internet_connection);
		// Precondition: while a network is present, the bar text must not be visible.
		assertFalse(visibleTexts(screen).contains(bar));
		// With no active network set, the broadcast below tells the screen's receiver that the
		// connection is gone; one second of idling lets the bar appear.
		shadowOf(manager).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(visibleTexts(screen).contains(bar));
	}

	@Test
	public void closedScreenNoLongerListensForTheConnection() throws Exception {
		open();
		screenController.pause().stop().destroy();
		// A receiver whose class name starts with TagArticleActivity's name, including inner and
		// anonymous classes such as TagArticleActivity$1, must not stay registered after destroy.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver.getClass().getName().startsWith(TagArticleActivity.class.getName()));
		}
	}

	@Test
	public void simpleModeShowsTheSimpleList() throws Exception {
		// The preference is written before open() so the screen reads simple mode when it is
		// created.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "SIMPLE_MODE_KEY", "1");
		open();
		assertFalse(list.isShown());
		assertTrue(screen.findViewById(R.id.simple_list).isShown());
		// In the simple list the category label comes right before the title and the "42" view
		// count is not shown.
		assertEquals("ANIME", visibleTexts(screen).get(visibleTexts(screen).indexOf(NEWEST) - 1));
		assertFalse(visibleTexts(screen).contains("42"));
	}
}
