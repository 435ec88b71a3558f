/*
 * Reaches the About screen the way a user does: it builds SettingActivity, clicks its about row,
 * and builds AboutActivity from the intent that click started. It then checks the screen's title
 * and version texts. LINKS and URLS are parallel arrays, so entry i of one pairs with entry i of
 * the other. Each link click must start an ACTION_VIEW intent whose data is that link's string,
 * and the back image must finish the screen.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 32: About, opened from the settings screen, shows the version name and opens each link.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * The order must match URLS entry for entry, so a new link needs its URL added at the same
	 * index.
	 */
	private static final int[] LINKS = { R.id.about_link_1, R.id.about_link_2, R.id.about_link_3, R.id.about_link_4,
			R.id.about_link_5, R.id.about_link_6 };
	private static final int[] URLS = { R.string.about_url_1, R.string.about_url_2, R.string.about_url_3,
			R.string.about_url_4, R.string.about_url_5, R.string.about_url_6 };

	/** The settings screen builds its Twitter client: twitter4j must read the stand-in's URLs first. */
	@Before
	public void setUp() throws Exception {
		// Only starts the shared server before SettingActivity is built; unlike the other screen
		// tests, its data is not reset here.
		StubServer.shared();
	}

	@Test
	public void showsVersionAndOpensEachLink() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_about_row).performClick();
		// The intent the about row started is passed on, so AboutActivity gets the same extras a
		// real launch would give it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		assertTrue(visibleTexts(about).contains("About"));
		assertTrue(visibleTexts(about).contains("1.0"));

		for (int i = 0; i < LINKS.length; i++) {
			about.findViewById(LINKS[i]).performClick();
			// getNextStartedActivity takes the latest started intent off the queue, so each pass
			// checks the intent its own click started.
			Intent opened = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(about.getString(URLS[i]), opened.getDataString());
		}
		about.findViewById(R.id.img_action_back).performClick();
		assertTrue(about.isFinishing());
	}
}
