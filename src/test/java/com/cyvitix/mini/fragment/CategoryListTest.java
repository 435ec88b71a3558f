/*
 * Opens the list of one category from the side menu of MainActivity and checks it against
 * StubServer's data. openFromMenu(c) taps menu row 4 + c, whose category is CATEGORIES[c], and
 * picks up that category's list; ARTICLES[c] says how many articles it has, so at most 6 rows, one
 * page, are expected after the first load. The tests cover every category row in one activity,
 * paging and pull-to-refresh on ANIME, and simple mode. A category's NEWS_CATEGORY_PAGE_
 * preference reaching 2 is taken as the sign that page one has loaded.
 */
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
import android.widget.TextView;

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

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 15: the list of one category, opened from each of the 13 category rows of the side menu
 * (rows 4 to 16), against the stand-in's data (6 articles a page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CategoryListTest {
	/**
	 * Index c must match menu row 4 + c, so the order follows the side menu.
	 */
	private static final String[] CATEGORIES = { "SPECIAL", "ANIME", "ART", "COSPLAY", "EVENT", "FIGURE", "FOOD",
			"GAME", "MANGA", "MOVIE", "MUSIC", "PRODUCT", "VOCALOID" };
	/** Articles of each category in the data, in that order. */
	private static final int[] ARTICLES = { 3, 7, 0, 1, 0, 1, 1, 3, 0, 0, 2, 0, 1 };
	/**
	 * Index 1 is menu row 5; its 7 articles fill page one with 6 and put 1 on page two.
	 */
	private static final int ANIME = 1;
	private static final String NEWEST_ANIME = "Summer anime preview: first episodes tonight";

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.reset();
		// One MainActivity serves each whole test, so the all-categories test reopens the menu on
		// the same activity 13 times.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** No task or list of this test may go on into the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
		controller.pause().stop().destroy();
	}

	private void openFromMenu(int category) {
		main.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// For example, ANIME at index 1 is menu row 5.
		int row = 4 + category;
		// Lower rows, up to 16, may need the menu scrolled, so the child index is the row minus
		// the first visible position.
		menu.performItemClick(menu.getChildAt(row - menu.getFirstVisiblePosition()), row, row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Looked up again on each call, because each category opens its own list.
		list = ((PullToRefreshListView) main.findViewById(R.id.list_news_category)).getRefreshableView();
	}

	@Test
	public void eachCategoryRowShowsOnlyThatCategorysArticles() throws Exception {
		for (int c = 0; c < CATEGORIES.length; c++) {
			final String category = CATEGORIES[c];
			openFromMenu(c);
			assertEquals(category, ((TextView) main.findViewById(R.id.page_title)).getText().toString());
			// The stored page reads 2 once page one has loaded, and again after a pull reloads
			// page one, as the last check of the scrolling test shows.
			await(() -> PreferenceUtil.getInt(main, "NEWS_CATEGORY_PAGE_" + category, 1) >= 2);
			// One page at most: ANIME's 7 gives 6 rows, GAME gives 3, ART gives 0; the category
			// name labels any failure.
			assertEquals(category, Math.min(ARTICLES[c], 6), rows(list));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			int labels = 0;
			// Children without a category label, such as headers or the footer, are skipped; every
			// label shown must be this category.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView label = (TextView) list.getChildAt(i).findViewById(R.id.listview_category);
				if (label != null) {
					assertEquals(category, label.getText().toString());
					labels++;
				}
			}
			// A category with rows must show at least one label and an empty one none.
			assertEquals(category, rows(list) > 0, labels > 0);
		}
	}

	@Test
	public void scrollingLoadsTheNextPageAndPullReloadsPageOne() throws Exception {
		openFromMenu(ANIME);
		await(() -> rows(list) == 6);
		assertTrue(visibleTexts(main).containsAll(Arrays.asList(NEWEST_ANIME, "ANIME", "42", "views")));
		// Seven rows are page one's 6 plus the single ANIME article on page two.
		scrollUntil(list, 7);
		// The spinner a page put up 100 ms later may show again and load once more: wait until it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> !list.findViewById(R.id.footer_progress).isShown());
		assertTrue(visibleTexts(main).contains("Spring anime wrap-up: the ten shows we kept watching"));
		// The second page must load without the load-failed message.
		assertFalse(visibleTexts(main).contains(main.getString(R.string.error_load_failed)));

		// One page view for article 116, so the pull below can show "43" where page one showed
		// "42".
		TomWsUtil.requestPostPV(main, new JSONObject().put("article_ids", new JSONArray().put("116")));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View pull = main.findViewById(R.id.list_news_category);
		pullDown(pull);
		await(() -> rows(list) == 6 && visibleTexts(main).contains("43"));
		// After the pull the list is back to one page and the stored page is 2 again.
		assertEquals(2, PreferenceUtil.getInt(main, "NEWS_CATEGORY_PAGE_ANIME", 0));
	}

	@Test
	public void simpleModeShowsTheSimpleList() throws Exception {
		// Written before the menu tap so the category screen opens in simple mode.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "SIMPLE_MODE_KEY", "1");
		openFromMenu(ANIME);
		await(() -> visibleTexts(main).contains(NEWEST_ANIME));
		assertFalse(list.isShown());
		assertTrue(main.findViewById(R.id.list_news_category_simple).isShown());
		assertFalse(visibleTexts(main).contains("42"));
		assertEquals("ANIME", visibleTexts(main).get(visibleTexts(main).indexOf(NEWEST_ANIME) - 1));
	}
}
