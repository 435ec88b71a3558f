/*
 * Loads the New list in MainActivity from the reset StubServer. It checks the first row's label
 * colour, date and thumbnail, and the specials banner turning by itself. It checks that scrolling
 * loads pages until all 16 articles are shown and page 5 is stored, and that pulling reloads page
 * one. It also covers the failure footer and retry while the server is down, simple mode, and the
 * category label. The helpers wrap the pull-to-refresh list: rows counts articles only, settle
 * runs the looper and draws one frame so scrolls finish, and pullDown feeds a touch drag and then
 * settles.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.ScreenTestSupport;
import com.cyvitix.mini.fragment.NewsCategoryFragment;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.view.WebImageView;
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
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Job 11 (and 16): the New list on the main screen, loaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewListTest {
	/**
	 * Shown first in the list.
	 */
	private static final String NEWEST = "Summer anime preview: first episodes tonight";
	/**
	 * Shown only once every page has loaded.
	 */
	private static final String OLDEST = "Spring anime wrap-up: the ten shows we kept watching";

	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.reset();
	}

	private void open(String shown) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> visibleTexts(main).contains(shown));
	}

	private PullToRefreshListView pullView() {
		return (PullToRefreshListView) main.findViewById(R.id.allArticleListView);
	}

	/** Articles in the full list (header and footer not counted). */
	private int rows() {
		return ScreenTestSupport.rows(pullView().getRefreshableView());
	}

	/** The page views the first article row shows. */
	private String firstRowViews() {
		return ((TextView) main.findViewById(R.id.listview_first_stat)).getText().toString();
	}

	private View footer() {
		return (View) main.findViewById(R.id.footerMessage).getParent();
	}

	/** Runs the main looper a while and draws a frame, as a device does, so that scrolls settle. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = main.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// The drag goes down at y 60, moves in 40-pixel steps from 80 to 400 and lifts at 400: a
		// 340-pixel pull over 500 ms of event time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
		for (int y = 80; y <= 400; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		settle();
	}

	/** No load of this test may end in the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
	}

	@Test
	public void newestArticlesWithLabelDateThumbnailAndTurningSpecials() throws Exception {
		open(NEWEST);
		// Formatted as the row shows dates, from epoch seconds times 1000 for milliseconds, in the
		// default time zone.
		String date = new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.ENGLISH).format(new Date(1718496000L * 1000));
		assertTrue(visibleTexts(main).containsAll(Arrays.asList(NEWEST, "ANIME", date)));
		// Child 1 is the first article row, because child 0 is the list's header.
		View row = pullView().getRefreshableView().getChildAt(1);
		TextView label = (TextView) row.findViewById(R.id.listview_category);
		assertEquals(main.getResources().getColor(R.color.tom_category_anime),
				((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
		ImageView thumbnail = (ImageView) ((WebImageView) row.findViewById(R.id.listview_thumbnail)).getChildAt(0);
		// The thumbnail loads in the background, so its bitmap is awaited before its size is read.
		waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth()); // the list image (air)

		ViewPager specials = (ViewPager) main.findViewById(R.id.specialPager);
		// The banner pager holds three specials, and page 0 shows first.
		assertEquals(3, specials.getAdapter().getCount());
		assertTrue(visibleTexts(main).contains("Special: behind the scenes of Figure Fes"));
		Thread.sleep(8000); // the banner turns every 10 s
		// The sleep and this wait together span the banner's first turn to item 1.
		waitUntil(() -> specials.getCurrentItem() == 1);
		// Finishes the pager's scroll, so the texts read next are those of item 1.
		settle();
		assertTrue(visibleTexts(main).contains("Special: the summer guide to Tokyo events"));
		assertFalse(visibleTexts(main).contains("Special: behind the scenes of Figure Fes"));
	}

	/** Scrolls to the last article once the footer's spinner shows (100 ms after a page). */
	private void scrollToEnd() {
		ListView list = pullView().getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Selects the last article, not the footer: with a header, nine articles and a footer the
		// count is 11, and position 11 - 1 - 1 = 9 is the ninth article.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void scrollingLoadsPagesUntilTheLastAndPullReloadsPageOne() throws Exception {
		open(NEWEST);
		// Scrolls at most five times and stops early at 16 articles. Each pass waits for the count
		// to grow, so a page is fully added before the next scroll.
		for (int i = 0; i < 5 && rows() < 16; i++) {
			final int before = rows();
			scrollToEnd();
			waitUntil(() -> rows() > before);
		}
		assertEquals(16, rows());
		scrollToEnd();
		settle();
		assertTrue(visibleTexts(main).contains(OLDEST));
		assertFalse(footer().isShown());
		// The page number kept in preferences must have reached 5 once the list is complete.
		assertEquals(5, PreferenceUtil.getInt(main, "NEWS_NEW_PAGE", 0));

		// Counts a view of article 116 straight on the server, so only a reload can change the
		// shown count from 42 to 43.
		TomWsUtil.requestPostPV(main, new JSONObject().put("article_ids", new JSONArray().put("116")));
		// Brings the first row back on screen so the pull starts at the top of the list.
		pullView().getRefreshableView().setSelection(0);
		settle();
		assertEquals("42", firstRowViews());
		pullDown(pullView());
		waitUntil(() -> "43".equals(firstRowViews())); // page 1 anew, with the view just counted
		assertTrue(rows() < 16); // the older pages are dropped (page 2 may follow, the screen being short)
	}

	@Test
	public void serverDownShowsFailureFooterAndBarThenFooterTapRetries() throws Exception {
		open(NEWEST);
		// Set after page one has loaded, so only the next page's request fails.
		server.setDown(true);
		scrollToEnd();
		TextView footerText = (TextView) main.findViewById(R.id.footerMessage);
		waitUntil(() -> visibleTexts(main).contains(main.getString(R.string.sync_parse_error)));
		assertTrue(footerText.isShown());
		assertEquals(main.getString(R.string.ws_connection_failed), footerText.getText().toString());
		// The failed page adds nothing, and page one's three articles remain.
		assertEquals(3, rows());

		server.setDown(false);
		// With the server back up, tapping the footer retries the load, which must bring the count
		// to 9.
		footer().performClick();
		waitUntil(() -> rows() == 9);
	}

	@Test
	public void simpleModeShowsTheSimpleList() throws Exception {
		// Set before the activity is built, so the screen starts in simple mode.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "SIMPLE_MODE_KEY", "1");
		open(NEWEST);
		assertFalse(pullView().isShown());
		assertTrue(main.findViewById(R.id.tagArticleListView).isShown());
		// The summary of the full list's first row must not be shown in the simple list.
		assertFalse(visibleTexts(main).contains("Five shows start tonight; here is when and where to watch each one."));
	}

	@Test
	public void categoryLabelOpensThatCategorysList() throws Exception {
		open(NEWEST);
		pullView().getRefreshableView().getChildAt(1).findViewById(R.id.listview_category).performClick();
		// Lets the fragment swap run before the header and the fragment are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("ANIME", ((TextView) main.findViewById(R.id.page_title)).getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsCategoryFragment);
		// The category list takes the New list's place: the newest ANIME article stays, and an
		// article outside that category disappears.
		waitUntil(() -> visibleTexts(main).contains(NEWEST) && !visibleTexts(main).contains("New Miku song tops the weekly chart"));
	}
}
