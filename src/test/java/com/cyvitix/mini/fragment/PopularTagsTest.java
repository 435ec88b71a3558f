package com.cyvitix.mini.fragment;

import static com.cyvitix.mini.ScreenTestSupport.await;
import static com.cyvitix.mini.ScreenTestSupport.rows;
import static com.cyvitix.mini.ScreenTestSupport.scrollUntil;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.activity.TagArticleActivity;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.UpdateNewsUtil;
import com.cyvitix.mini.view.WebImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 13: Popular Tags, opened from the side menu: the stand-in's 8 tags, most used first, 6 a page.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularTagsTest {
	private static final int MENU_ROW = 2;

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(menu.getChildAt(MENU_ROW), MENU_ROW, MENU_ROW);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list = ((PullToRefreshListView) main.findViewById(R.id.popular_tags_list)).getRefreshableView();
		await(() -> rows(list) == 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** No task or list of this test may go on into the next one. */
	@After
	public void tearDown() throws Exception {
		waitForTasks();
		controller.pause().stop().destroy();
	}

	@Test
	public void tagsAsHashNamesWithImagesAndNextPageOnScroll() throws Exception {
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("Popular Tags", "#Miku", "#Summer", "#Tokyo")));
		ImageView image = (ImageView) ((WebImageView) list.getChildAt(1 - list.getFirstVisiblePosition())
				.findViewById(R.id.main_gridview_thumbnail)).getChildAt(0);
		await(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(150, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the tag image (aptr)

		scrollUntil(list, 8);
		// No more pages: the spinner (which a page puts up 100 ms later, so it may show once more) goes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> !list.findViewById(R.id.progress).isShown());
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("#Figure Fes", "#Cosplay Day")));
		assertEquals(8, rows(list));
	}

	/** Shown again once an update is due, the list starts at the first page, not where the last load stopped. */
	@Test
	public void dueUpdateStartsAgainAtTheFirstPage() throws Exception {
		// The first load left the page counter at 2.
		UpdateNewsUtil.removeLastUpdatedTimeForNews(main);
		main.showFragmentWithTitle(new PopularTagsFragment(), "Popular Tags");
		await(() -> visibleTexts(main).contains("#Miku"));
	}

	@Test
	public void tagOpensItsArticleList() {
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TagArticleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("miku", started.getStringExtra("id"));
		assertEquals("Miku", started.getStringExtra("title"));
		assertEquals("Popular Tags", started.getStringExtra("header_title"));
	}
}
