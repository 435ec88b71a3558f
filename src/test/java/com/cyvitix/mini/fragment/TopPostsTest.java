package com.cyvitix.mini.fragment;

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

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Job 12: Top Posts, opened from the side menu, against the stand-in server (19 articles, 6 a page).
 * A pull is the user's gesture: touch events dragged down the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TopPostsTest {
	private static final int MENU_ROW = 1;
	private static final String MOST_VIEWED = "Special: a day in Akihabara with Miku";
	private static final String LEAST_VIEWED = "Summer anime preview: first episodes tonight";

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.reset();
	}

	/** No task or list of this test may go on into the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
		controller.pause().stop().destroy();
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(menu.getChildAt(MENU_ROW), MENU_ROW, MENU_ROW);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list = ((PullToRefreshListView) main.findViewById(R.id.top_posts_full_listview)).getRefreshableView();
	}

	private void pull() {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View view = main.findViewById(R.id.top_posts_full_listview);
		pullDown(view);
	}

	/** The texts of an article row: page views, likes and comments follow its title, label, date and body. */
	private List<String> counts(String title) {
		List<String> texts = visibleTexts(main);
		int at = texts.indexOf(title);
		return texts.subList(at + 4, at + 10);
	}

	@Test
	public void mostViewedFirstWithCountsLoadMoreAndPullToRefresh() throws Exception {
		open();
		await(() -> visibleTexts(main).contains(MOST_VIEWED));
		assertTrue(visibleTexts(main).contains("Top Posts"));
		assertEquals(Arrays.asList("610", "views", "55", "likes", "2", "comments"), counts(MOST_VIEWED));
		assertEquals(Arrays.asList("512", "views", "40", "likes", "2", "comments"), counts("Retro console week in Akihabara"));
		assertEquals(6, rows(list));

		scrollUntil(list, 19);
		assertEquals(19, rows(list));
		// The spinner a page put up 100 ms later may show again and load once more: wait until it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> !list.findViewById(R.id.footer_loading).isShown());
		assertTrue(visibleTexts(main).contains(LEAST_VIEWED));
		assertFalse(visibleTexts(main).contains(main.getString(R.string.error_server_not_responding)));

		TomWsUtil.requestPostPV(main, new JSONObject().put("article_ids", new JSONArray().put("901")));
		pull();
		await(() -> rows(list) == 6 && visibleTexts(main).contains("611"));
		assertEquals(2, PreferenceUtil.getInt(main, "NEWS_TOP_POSTS_PAGE", 0));
	}

	@Test
	public void failedPullShowsFooterTextAndUpdateFailedBar() throws Exception {
		open();
		await(() -> rows(list) == 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		server.setDown(true);
		// Frames only as the clock runs: else the pull header's scroll back (200 ms of real time,
		// frame after frame at once, 15 ms of clock each) would run the clock past the bar's 3 s.
		ShadowChoreographer.setPaused(true);
		pull();
		await(() -> visibleTexts(main).containsAll(Arrays.asList(
				main.getString(R.string.error_server_not_responding), main.getString(R.string.sync_parse_error))));
	}

	@Test
	public void simpleModeShowsTheSimpleList() throws Exception {
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "SIMPLE_MODE_KEY", "1");
		open();
		await(() -> visibleTexts(main).contains(MOST_VIEWED));
		assertFalse(list.isShown());
		assertTrue(main.findViewById(R.id.top_posts_simple_listview).isShown());
		List<String> texts = visibleTexts(main);
		assertEquals("SPECIAL", texts.get(texts.indexOf(MOST_VIEWED) - 1));
		assertFalse(texts.contains("610"));
	}
}
