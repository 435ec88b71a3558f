/*
 * Opens GalleryActivity from the detail screen of the first New article, either through its main
 * image (index 0) or through the first photo in its grid (index 1). It then checks the page
 * counter, the ids added to PV_COUNT_UP, the action bar toggling on image taps and the back
 * button. Row, page and open helpers come from ArticleDetailTest, and the swipe comes from
 * SwipeTest.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.activity.ArticleDetailTest.clickRow;
import static com.cyvitix.mini.activity.ArticleDetailTest.currentPage;
import static com.cyvitix.mini.activity.ArticleDetailTest.open;
import static com.cyvitix.mini.activity.SwipeTest.swipeLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the photo gallery of an article, opened from its main image or from a photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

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
	public void mainImageOpensTheGalleryToSwipeTapAndLeave() throws Exception {
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		currentPage(detail).findViewById(R.id.article_detail_main_image).performClick();
		// The main image starts the gallery at index 0, the first of its two photos.
		GalleryActivity gallery = openGallery(shadowOf(detail).getNextStartedActivity(), 0);
		assertEquals("1 / 2", counter(gallery));
		assertFalse(gallery.getSupportActionBar().isShowing());

		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
		// Uses the pager both as the view to drag and as the pager that must move.
		swipeLeft(pager, pager);
		assertEquals("2 / 2", counter(gallery));
		// The detail screen stored 116 once and the gallery adds it again. The second test expects
		// the same value without a swipe, so the swipe adds nothing.
		assertEquals("116,116", PreferenceUtil.getString(gallery, "PV_COUNT_UP"));

		// Each tap on the image toggles the action bar: shown, hidden, then shown again before
		// back is pressed.
		View image = pager.getChildAt(0).findViewById(R.id.image_layout);
		image.performClick();
		assertTrue(gallery.getSupportActionBar().isShowing());
		image.performClick();
		assertFalse(gallery.getSupportActionBar().isShowing());
		image.performClick();
		gallery.findViewById(R.id.img_action_back).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void photoOpensTheGalleryAtThatPhoto() throws Exception {
		ArticleDetailActivity detail = open(clickRow(null, R.id.allArticleListView, 1));
		GridView photos = (GridView) currentPage(detail).findViewById(R.id.article_detail_photo_list);
		// The grid's first cell opens the gallery at index 1, so the counter reads 2 / 2.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		GalleryActivity gallery = openGallery(shadowOf(detail).getNextStartedActivity(), 1);
		assertEquals("2 / 2", counter(gallery));
		assertEquals("116,116", PreferenceUtil.getString(gallery, "PV_COUNT_UP"));
	}

	static GalleryActivity openGallery(Intent started, int index) {
		assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
		// The start index comes in the "id" extra; the -1 default makes a missing extra fail the
		// comparison.
		assertEquals(index, started.getIntExtra("id", -1));
		return Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
	}

	private static String counter(Activity gallery) {
		// Page number and total sit in separate views and are joined here as "n / total".
		return ((TextView) gallery.findViewById(R.id.gallery_page_number)).getText() + " / "
				+ ((TextView) gallery.findViewById(R.id.gallery_total_count)).getText();
	}
}
