/*
 * Opens ArticleDetailActivity from each place the app lists articles: the New list, the specials
 * banner, Top Posts, Categories, a news category and a tag list. It checks the title on the
 * pager's current page, the ids stored under PV_COUNT_UP, the related titles and the video row.
 * clickRow and clickTagRow build a list screen and tap a row to get the started intent, open
 * builds the detail screen from it, and currentPage runs frames so the ViewPager settles before a
 * page is found by its scroll position. Each test resets the shared StubServer first and waits for
 * background tasks at the end. GalleryTest reuses these static helpers.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.ScreenTestSupport;
import com.cyvitix.mini.fragment.CategoriesFragment;
import com.cyvitix.mini.fragment.NewsCategoryFragment;
import com.cyvitix.mini.fragment.TopPostsFragment;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19: an article opened from each list, with all its parts; job 26: its video. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	@Before
	public void setUp() throws Exception {
		// Restores the server's articles, so a title changed with setArticleField in one test
		// cannot show up in another.
		StubServer.shared().reset();
	}

	/** No load of this test may end in the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
	}

	@Test
	public void newRowOpensTheArticleWithAllItsPartsAndCountsItsView() throws Exception {
		// Row 1 is the first article after the list's header views.
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		assertEquals("Summer anime preview: first episodes tonight", currentTitle(detail));
		// The page's first child is its ScrollView; scrolling it collects the texts that lie below
		// the first screenful.
		Set<String> texts = textsWhileScrolling(detail, (ScrollView) ((ViewGroup) currentPage(detail)).getChildAt(0));
		// The body's first letter and the rest of its first sentence are expected as two separate
		// texts.
		for (String text : new String[] { "ANIME", "42", "3", "2", "F", "ive shows start tonight; here is when and where to watch each one.",
				"A studio tour on the eve of the summer season", "Miku joins an anime opening for the first time",
				"Setting alarms.", "Two start at the same time.", "#Summer", "#Miku" }) {
			assertTrue(text, texts.contains(text));
		}
		View page = currentPage(detail);
		assertEquals(1, ((ListView) page.findViewById(R.id.article_detail_video_list)).getCount());
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.article_detail_photo_list)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.article_detail_main_image).getVisibility());
		// After a single article is opened, the stored value holds only that article's id.
		assertEquals("116", PreferenceUtil.getString(detail, "PV_COUNT_UP"));
	}

	@Test
	public void specialsBannerOpensTheSpecial() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View button = main.findViewById(R.id.specialTransitionButton);
		// The banner fills in only after the list loads, and the wait keeps the click from landing
		// on an empty pager.
		waitUntil(() -> visibleTexts(main).contains("Special: behind the scenes of Figure Fes"));
		button.performClick();
		ArticleDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
		assertEquals("Special: behind the scenes of Figure Fes", currentTitle(detail));
		assertTrue(visibleTexts(detail).contains("SPECIAL"));
		// The view counted here is the special's id, not one from the New list.
		assertEquals("903", PreferenceUtil.getString(detail, "PV_COUNT_UP"));
		// Of its three photos the first is the banner's, the second the main image, the third in the grid.
		assertEquals(1, ((ViewGroup) currentPage(detail).findViewById(R.id.article_detail_photo_list)).getChildCount());
	}

	@Test
	public void topPostsCategoriesCategoryAndTagListsOpenTheirRow() throws Exception {
		// Each call builds a fresh MainActivity, shows that list, taps the given 1-based row,
		// checks the detail screen and leaves it through the back button.
		assertOpens(clickRow(new TopPostsFragment(), R.id.top_posts_full_listview, 1), "Special: a day in Akihabara with Miku", "901");
		assertOpens(clickRow(new CategoriesFragment(), R.id.category_pull_List, 2), "New Miku song tops the weekly chart", "115");
		assertOpens(clickRow(new NewsCategoryFragment("GAME"), R.id.list_news_category, 2), "Rhythm game tournament finals in Tokyo", "107");
		// The tag list is built directly as TagArticleActivity, with the extras Popular Tags
		// passes.
		assertOpens(clickTagRow("akihabara", "Akihabara", 1), "Indie games of the Akihabara summer market", "114");
	}

	@Test
	public void relatedTitlesWithCommasStayWhole() throws Exception {
		// The comma titles are set on the server before any list loads, so both lists and the
		// detail screen receive them.
		StubServer.shared().setArticleField("110", "title", "Collab cafe, menu and all");
		StubServer.shared().setArticleField("102", "title", "Retro consoles, week one");
		assertRelated(clickRow(new TopPostsFragment(), R.id.top_posts_full_listview, 1), "Collab cafe, menu and all", "Retro consoles, week one");
		// Checks the same titles again on a detail screen opened from a second list.
		assertRelated(clickRow(new NewsCategoryFragment("GAME"), R.id.list_news_category, 2), "Retro consoles, week one",
				"Miku live: the setlist song by song");
	}

	/**
	 * Reads the first two related titles on the current page, then leaves through back so the next
	 * call starts clean.
	 */
	private static void assertRelated(Intent started, String first, String second) {
		ArticleDetailActivity detail = open(started);
		View page = currentPage(detail);
		assertEquals(first, ((TextView) page.findViewById(R.id.article_detail_related_list_item_one_title_view)).getText().toString());
		assertEquals(second, ((TextView) page.findViewById(R.id.article_detail_related_list_item_two_title_view)).getText().toString());
		back(detail);
	}

	@Test
	public void videoTapPlaysItOnYouTubeOrTellsThereIsNoApp() throws Exception {
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		ListView videos = (ListView) currentPage(detail).findViewById(R.id.article_detail_video_list);
		videos.performItemClick(null, 0, 0);
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The data uses the vnd.youtube scheme followed by the video's id.
		assertEquals("vnd.youtube:aN1me0116", play.getDataString());

		// No app takes the intent: startActivity throws ActivityNotFoundException.
		shadowOf(detail.getApplication()).checkActivities(true);
		videos.performItemClick(null, 0, 0);
		assertEquals(detail.getString(R.string.no_youtube_message), ShadowToast.getTextOfLatestToast());
	}

	private static void assertOpens(Intent started, String title, String pageView) throws Exception {
		ArticleDetailActivity detail = open(started);
		assertEquals(title, currentTitle(detail));
		// The leading comma makes endsWith match a whole last entry: for a stored "116,901" the
		// check reads ",116,901", which ends in ",901", but a lone "1901" gives ",1901", which
		// does not.
		assertTrue(("," + PreferenceUtil.getString(detail, "PV_COUNT_UP")).endsWith("," + pageView));
		back(detail);
	}

	/** The back button: the list behind stores what it loads again. */
	static void back(Activity detail) {
		detail.findViewById(R.id.articles_changer_back_button).performClick();
		assertTrue(detail.isFinishing());
	}

	/** Taps a row (1-based) of a list shown as the side menu shows it (null: New): the started intent. */
	static Intent clickRow(Fragment list, int listId, int row) throws Exception {
		// A fresh MainActivity starts on New; showFragmentWithTitle puts the given list in its
		// place.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (list != null) {
			main.showFragmentWithTitle(list, "List");
		}
		return clickListRow(main, listId, row);
	}

	/** The same in the list of a tag, opened as Popular Tags opens it. */
	static Intent clickTagRow(String key, String name, int row) throws Exception {
		Intent intent = new Intent().putExtra("id", key).putExtra("title", name).putExtra("header_title", "Popular Tags");
		return clickListRow(Robolectric.buildActivity(TagArticleActivity.class, intent).setup().get(), R.id.main_list, row);
	}

	private static Intent clickListRow(Activity activity, final int listId, int row) throws Exception {
		// Lists fill from the server after setup, so this waits until the view exists and holds at
		// least row articles.
		waitUntil(() -> activity.findViewById(listId) != null && rows(activity, listId) >= row);
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// The row's root view holds the click listener the adapter sets.
		list.getAdapter().getView(list.getHeaderViewsCount() + row - 1, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int rows(Activity activity, int listId) {
		// ScreenTestSupport.rows is given the ListView inside the pull-to-refresh wrapper, not the
		// wrapper.
		return ScreenTestSupport.rows(((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView());
	}

	/** The texts a user sees while scrolling the page down to its end. */
	static Set<String> textsWhileScrolling(Activity activity, ScrollView scroll) {
		Set<String> texts = new LinkedHashSet<String>();
		// Steps by half the viewport so the views seen at successive positions overlap: a
		// 600-pixel scroll view over a 1500-pixel child visits y = 0, 300, 600, 900 and 1200.
		for (int y = 0; y < scroll.getChildAt(0).getHeight(); y += scroll.getHeight() / 2) {
			scroll.scrollTo(0, y);
			// The set drops texts seen twice in overlapping steps and keeps the order they were
			// first seen in.
			texts.addAll(visibleTexts(activity));
		}
		return texts;
	}

	static ArticleDetailActivity open(Intent started) {
		// Fails at once if the tap started some other screen.
		assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, started).setup().get();
		// Lets posted layout work run before callers read the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return detail;
	}

	/**
	 * Robolectric draws no frames, and a ViewPager moves its scroll on during drawing
	 * (computeScroll): the frames of the next second are run here.
	 */
	static void frames(ViewPager pager) {
		// Ten 100 ms steps cover one second, with computeScroll called after each step as drawing
		// would call it.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			pager.computeScroll();
		}
	}

	/** The page the pager shows: the one at its scroll position. */
	static View currentPage(Activity detail) {
		ViewPager pager = pager(detail);
		frames(pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page is current when its left edge equals the scroll offset: with 360-pixel pages,
			// scrollX 360 picks the page laid out at left 360.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when the pager is still between pages after the frames have run.
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	@SuppressWarnings("unchecked")
	static ViewPager pager(Activity detail) {
		// The pager sits inside the pull-to-refresh wrapper; the cast is unchecked because the
		// wrapper's type is generic.
		return ((PullToRefreshBase<ViewPager>) detail.findViewById(R.id.article_detail_refresh)).getRefreshableView();
	}

	static String currentTitle(Activity detail) {
		return ((TextView) currentPage(detail).findViewById(R.id.article_detail_title)).getText().toString();
	}
}
