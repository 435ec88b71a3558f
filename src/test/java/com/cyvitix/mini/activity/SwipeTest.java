/*
 * Moves between the articles of the detail pager by swiping and by the previous and next buttons,
 * then checks the title shown and the page-view list. Each move is followed by frames(pager)
 * before the title is read. A move past the last article either loads the next page (all articles,
 * a news category, the simple-mode tag list) or changes nothing (the categories list). PV_COUNT_UP
 * gains one id for each article shown, the first one opened included.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static com.cyvitix.mini.activity.ArticleDetailTest.back;
import static com.cyvitix.mini.activity.ArticleDetailTest.clickRow;
import static com.cyvitix.mini.activity.ArticleDetailTest.currentPage;
import static com.cyvitix.mini.activity.ArticleDetailTest.currentTitle;
import static com.cyvitix.mini.activity.ArticleDetailTest.frames;
import static com.cyvitix.mini.activity.ArticleDetailTest.open;
import static com.cyvitix.mini.activity.ArticleDetailTest.pager;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.cyvitix.mini.R;
import com.cyvitix.mini.fragment.CategoriesFragment;
import com.cyvitix.mini.fragment.NewsCategoryFragment;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: moving between articles in the detail, and loading the next page of the list there. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
	}

	/** No load of this test may end in the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
	}

	@Test
	public void swipePrevAndNextMoveAndCountViews() throws Exception {
		// Row 1 opens article 116, and a left swipe moves on to the next article, 115.
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		swipeLeft(detail.findViewById(R.id.article_detail_refresh), pager(detail));
		assertEquals("New Miku song tops the weekly chart", currentTitle(detail));
		// Each article shown adds its id: 116 on open, then 115 on the swipe. After going back and
		// forth, the list reads 116,115,116,115.
		assertEquals("116,115", PreferenceUtil.getString(detail, "PV_COUNT_UP"));
		click(detail, R.id.article_detail_bottom_previous_button);
		assertEquals("Summer anime preview: first episodes tonight", currentTitle(detail));
		click(detail, R.id.article_detail_bottom_next_button);
		assertEquals("New Miku song tops the weekly chart", currentTitle(detail));
		assertEquals("116,115,116,115", PreferenceUtil.getString(detail, "PV_COUNT_UP"));
	}

	@Test
	public void nextOrPullAtTheLastArticleLoadsTheNextPage() throws Exception {
		// Row 3 opens the last article the list has loaded. Next must fetch the following page
		// before the title changes, so the check waits with waitUntil.
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 3));
		assertEquals("Indie games of the Akihabara summer market", currentTitle(detail));
		click(detail, R.id.article_detail_bottom_next_button);
		waitUntil(() -> "Miku and the mecha: a crossover nobody expected".equals(currentTitle(detail)));
		// Leaves this detail before the category list opens its own.
		back(detail);

		// Row 6 opens the last loaded article of the ANIME category. Here a swipe, not the button,
		// reaches the next page.
		ArticleDetailActivity category = open(clickRow(new NewsCategoryFragment("ANIME"), R.id.list_news_category, 6));
		assertEquals("A studio tour on the eve of the summer season", currentTitle(category));
		swipeLeft(category.findViewById(R.id.article_detail_refresh), pager(category));
		waitUntil(() -> "Spring anime wrap-up: the ten shows we kept watching".equals(currentTitle(category)));
	}

	@Test
	public void simpleModeNextAtTheLastArticleLoadsTheNextPageInPlace() throws Exception {
		// Simple mode is set before the list is built, so the list reads it from the start.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "SIMPLE_MODE_KEY", "1");
		ArticleDetailActivity detail = open(clickRow(null, R.id.tagArticleListView, 3));
		assertEquals("Indie games of the Akihabara summer market", currentTitle(detail));
		click(detail, R.id.article_detail_bottom_next_button);
		waitUntil(() -> "Miku and the mecha: a crossover nobody expected".equals(currentTitle(detail)));
		// A step back shows the previous article again, so the new page was added after it in the
		// same pager.
		click(detail, R.id.article_detail_bottom_previous_button);
		assertEquals("Indie games of the Akihabara summer market", currentTitle(detail));
	}

	@Test
	public void nextAtTheLastOfCategoriesLoadsNothing() throws Exception {
		// Row 8 of the categories list is its last article. Pressing next keeps the title and
		// leaves the pager at 8 pages, so nothing more is loaded.
		ArticleDetailActivity detail = open(clickRow(new CategoriesFragment(), R.id.category_pull_List, 8));
		assertEquals("Figure Fes: the five sculpts everyone queued for", currentTitle(detail));
		click(detail, R.id.article_detail_bottom_next_button);
		assertEquals("Figure Fes: the five sculpts everyone queued for", currentTitle(detail));
		assertEquals(8, pager(detail).getAdapter().getCount());
	}

	/**
	 * The buttons sit on the current page, not directly on the activity, so they are looked up
	 * there.
	 */
	private static void click(Activity detail, int id) {
		currentPage(detail).findViewById(id).performClick();
		frames(pager(detail));
	}

	/** A finger dragged to the left across half the view. */
	static void swipeLeft(View view, ViewPager pager) {
		// All events share one down time, and each later event comes 10 ms after the one before
		// it.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// Down at 80% of the width, then nine moves and an up, each 6% further left. The last
		// event lands at 0.8 − 0.06 × 10 = 20%.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y, 0));
		for (int i = 1; i <= 10; i++) {
			int action = i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, view.getWidth() * (0.8f - 0.06f * i), y, 0));
		}
		// Lets the pager settle on the page the swipe chose.
		frames(pager);
	}
}
