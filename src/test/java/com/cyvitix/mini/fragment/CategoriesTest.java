/*
 * Opens the Categories screen of MainActivity through side-menu row MENU_ROW and checks its list
 * against NEWEST, which lists each category, its label colour and its newest title in the order
 * the list shows them. open() only taps the menu and picks up the list, so each test waits for
 * rows itself; one test starts with the server down and recovers it before pulling. tearDown
 * drains background tasks before destroying the activity.
 */
package com.cyvitix.mini.fragment;

import static com.cyvitix.mini.ScreenTestSupport.await;
import static com.cyvitix.mini.ScreenTestSupport.pullDown;
import static com.cyvitix.mini.ScreenTestSupport.rows;
import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 14: Categories, opened from the side menu: the newest article of each category of the
 * stand-in's data, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
	/**
	 * getChildAt(MENU_ROW) in open() assumes the menu is at its top, so child 3 is adapter row 3.
	 */
	private static final int MENU_ROW = 3;
	/** Category, its label colour and its newest article. */
	private static final Object[][] NEWEST = {
		{ "ANIME", R.color.tom_category_anime, "Summer anime preview: first episodes tonight" },
		{ "VOCALOID", R.color.tom_category_vocaloid, "New Miku song tops the weekly chart" },
		{ "SPECIAL", R.color.tom_category_tag_bg, "Special: behind the scenes of Figure Fes" },
		{ "GAME", R.color.tom_category_game, "Indie games of the Akihabara summer market" },
		{ "MUSIC", R.color.tom_category_music, "Summer festival line-up announced" },
		{ "FOOD", R.color.tom_category_food, "Collab cafe menu: what we ordered" },
		{ "COSPLAY", R.color.tom_category_cosplay, "Cosplay Day at the harbour: our favourite costumes" },
		{ "FIGURE", R.color.tom_category_figure, "Figure Fes: the five sculpts everyone queued for" },
	};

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

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.menu_button).performClick();
		// Idling lets the opened menu lay out its rows before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(menu.getChildAt(MENU_ROW), MENU_ROW, MENU_ROW);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Read after the 100 ms idle so the Categories fragment has replaced the previous one.
		list = ((PullToRefreshListView) main.findViewById(R.id.category_pull_List)).getRefreshableView();
	}

	/** The row a user sees at an article position, as the list's adapter draws it. */
	private View row(int article) {
		// A null convertView makes the adapter build a fresh row, even for positions off screen;
		// header views sit before the articles, so with one header article 0 is adapter position
		// 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + article, null, list);
	}

	@Test
	public void newestArticleOfEachCategoryWithItsColour() throws Exception {
		open();
		// One row per category, eight in all.
		await(() -> rows(list) == NEWEST.length);
		assertTrue(visibleTexts(main).contains("Categories"));
		assertTrue(visibleTexts(main).contains(NEWEST[0][2]));
		for (int i = 0; i < NEWEST.length; i++) {
			TextView label = (TextView) row(i).findViewById(R.id.listview_category);
			assertEquals(NEWEST[i][0], label.getText().toString());
			// The label's GradientDrawable fill must equal the category's colour resource.
			assertEquals(main.getResources().getColor((Integer) NEWEST[i][1]),
					((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
			assertEquals(NEWEST[i][2], ((TextView) row(i).findViewById(R.id.listview_title)).getText().toString());
		}
	}

	@Test
	public void serverFailureShowsUpdateFailedBarThenPullLoads() throws Exception {
		server.setDown(true);
		open();
		// With the server down the update-failed bar shows and the list stays empty; the pull
		// after recovery must load all eight rows.
		await(() -> visibleTexts(main).contains(main.getString(R.string.sync_parse_error)));
		assertEquals(0, rows(list));

		server.setDown(false);
		pullDown(main.findViewById(R.id.category_pull_List));
		await(() -> rows(list) == NEWEST.length);
		assertTrue(visibleTexts(main).contains(NEWEST[0][2]));
	}

	@Test
	public void simpleModeShowsTheSimpleList() throws Exception {
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "SIMPLE_MODE_KEY", "1");
		open();
		await(() -> visibleTexts(main).contains(NEWEST[0][2]));
		assertFalse(list.isShown());
		// In simple mode the category list is hidden, and the first four visible texts alternate
		// category and title.
		assertTrue(main.findViewById(R.id.tag_pull_List).isShown());
		assertEquals(Arrays.asList("ANIME", NEWEST[0][2], "VOCALOID", NEWEST[1][2]),
				visibleTexts(main).subList(0, 4));
	}
}
