/*
 * Checks sharing by mail, Twitter and Facebook from three screens, and the rating dialog that
 * appears after enough shares. setUp opens the screens in a chain: the detail of article 116,
 * related article 103 by the detail's first related tile, and the gallery by a tap on 103's main
 * image. The screens are kept in screens, so each test loops over one index that also selects its
 * button and expected values. Every shared link is SITE, then the article id, then a from
 * parameter naming the channel. tearDown clears the Facebook token and leaves a new session.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitForTasks;
import static com.cyvitix.mini.activity.ArticleDetailTest.clickRow;
import static com.cyvitix.mini.activity.ArticleDetailTest.currentPage;
import static com.cyvitix.mini.activity.RelatedArticleTest.openRelated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 23-25 (share by Facebook, Twitter and mail) from the three screens, and job 27 (the rating dialog). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Base of each shared link. The article id and ?from=android_<channel> are appended to it.
	 */
	private static final String SITE = "https://www.animeshop.example/articles/";
	private static final String TITLE_116 = "Summer anime preview: first episodes tonight";
	private static final String TITLE_103 = "A studio tour on the eve of the summer season";

	/**
	 * The detail and gallery controllers are kept so the rating test can pause and resume those
	 * screens.
	 */
	private ActivityController<ArticleDetailActivity> detailController;
	private ActivityController<GalleryActivity> galleryController;
	/** The detail (article 116), its related article 103, and the gallery of 103. */
	private Activity[] screens;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		// Row 1 of the all-articles list opens article 116.
		detailController = Robolectric.buildActivity(ArticleDetailActivity.class, clickRow(null, R.id.allArticleListView, 1)).setup();
		ArticleDetailActivity detail = detailController.get();
		currentPage(detail).findViewById(R.id.article_detail_related_list_item_one).performClick();
		RelatedArticleDetailActivity related = openRelated(shadowOf(detail).getNextStartedActivity(), "103");
		related.findViewById(R.id.main_image).performClick();
		// The gallery is started by the related screen's main image, so it belongs to article 103.
		galleryController = Robolectric.buildActivity(GalleryActivity.class, shadowOf(related).getNextStartedActivity()).setup();
		screens = new Activity[] { detail, related, galleryController.get() };
	}

	@After
	public void tearDown() throws Exception {
		// Loads are awaited before the session is swapped.
		waitForTasks();
		// The SDK caches the token beyond the test: clear it, and leave a new session, not null.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(new Session(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void mailOpensAChooserWithTitleAndMailUrl() {
		// Index i pairs screens[i], buttons[i] and expected[i]. The detail shares 116, while the
		// related screen and its gallery both share 103.
		String[][] expected = { { TITLE_116, "116" }, { TITLE_103, "103" }, { TITLE_103, "103" } };
		int[] buttons = { R.id.article_detail_hint_mail_icon, R.id.mail_button, R.id.gallery_mail_button };
		for (int i = 0; i < 3; i++) {
			Intent chooser = click(screens[i], buttons[i]);
			// Mail goes through a chooser that wraps an ACTION_SENDTO intent.
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			String url = SITE + expected[i][1] + "?from=android_email";
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			// The mailto data carries subject and body URI-encoded, while the extras carry them
			// plain.
			assertEquals("mailto:?subject=" + Uri.encode(expected[i][0]) + "&body=" + Uri.encode(url), mail.getDataString());
			assertEquals(expected[i][0], mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void mailKeepsATitleWithAmpersandPercentAndHashWhole() throws Exception {
		// This title checks that each special character is percent-encoded in the subject instead
		// of splitting the mailto URI: & is %26, : is %3A, a space is %20, % is %25, # is %23 and
		// ? is %3F.
		StubServer.shared().setArticleField("103", "title", "Q&A: 100% #1?");
		// A new related screen is built so that it fetches the changed title.
		Activity related = openRelated(new Intent(RuntimeEnvironment.getApplication(), RelatedArticleDetailActivity.class)
				.putExtra("id", "103"), "103");
		Intent mail = click(related, R.id.mail_button).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:?subject=Q%26A%3A%20100%25%20%231%3F&body=" + Uri.encode(SITE + "103?from=android_email"), mail.getDataString());
	}

	@Test
	public void twitterOpensTheTweetScreenWhenSignedInElseSettings() {
		int[] buttons = { R.id.article_detail_hint_twitter_icon, R.id.twitter_button, R.id.gallery_twitter_button };
		for (int i = 0; i < 3; i++) {
			// Without Twitter tokens in preferences, each button starts the settings screen.
			assertEquals(SettingActivity.class.getName(), click(screens[i], buttons[i]).getComponent().getClassName());
		}
		// A stored token and secret count as signed in for all three screens, since they read the
		// same app preferences.
		PreferenceUtil.putString(screens[0], "TWITTER_ACCESS_TOKEN", "4242-token");
		PreferenceUtil.putString(screens[0], "TWITTER_ACCESS_SECRET", "secret");
		String[][] expected = { { TITLE_116, "116" }, { TITLE_103, "103" }, { TITLE_103, "103" } };
		for (int i = 0; i < 3; i++) {
			Intent tweet = click(screens[i], buttons[i]);
			assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());
			// The tweet text is the title, a space, the link with from=android_twitter, two spaces
			// and the hashtag.
			assertEquals(expected[i][0] + " " + SITE + expected[i][1] + "?from=android_twitter  #cyvitix", tweet.getStringExtra("TWITTER_TWEET"));
			assertEquals(expected[i][1], tweet.getStringExtra("ARTICLE_ID"));
		}
	}

	@Test
	public void facebookShowsTheFeedDialogWhenASessionIsOpenElseSettings() throws Exception {
		int[] buttons = { R.id.article_detail_hint_facebook_icon, R.id.facebook_button, R.id.gallery_facebook_button };
		for (int i = 0; i < 3; i++) {
			assertEquals(SettingActivity.class.getName(), click(screens[i], buttons[i]).getComponent().getClassName());
		}
		// Once a session is opened with a bare token, the same buttons show the feed dialog
		// instead of settings.
		Session.openActiveSessionWithAccessToken(screens[0].getApplicationContext(),
				AccessToken.createFromExistingAccessToken("YOUR_FACEBOOK_TOKEN", null, null, AccessTokenSource.WEB_VIEW, null), null);
		String[] ids = { "116", "103", "103" };
		for (int i = 0; i < 3; i++) {
			screens[i].findViewById(buttons[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof WebDialog && dialog.isShowing());
			// The feed dialog's loaded URL holds the share link form-encoded as UTF-8.
			String link = "link=" + URLEncoder.encode(SITE + ids[i] + "?from=android_facebook", "UTF-8");
			assertTrue(shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl().contains(link));
			// Each dialog is dismissed before the next screen's button is tapped.
			dialog.dismiss();
		}
	}

	@Test
	public void ratingDialogShowsAfterThreeSharesAndRateOpensTheStore() {
		// Three mail shares are made from the detail. The dialog shows on the next resume, not at
		// the share itself.
		for (int i = 0; i < 3; i++) {
			click(screens[0], R.id.article_detail_hint_mail_icon);
		}
		detailController.pause().resume();
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screens[0].getString(R.string.rating_dialog_title), shadowOf(later).getTitle());
		// The neutral button sets RATING_COUNT to 0. The -1 default makes the check fail if the
		// key is missing.
		later.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, PreferenceUtil.getInt(screens[0], "RATING_COUNT", -1));
		detailController.pause().resume();
		// The same dialog is still the latest, so the second resume showed no new one.
		assertSame(later, ShadowAlertDialog.getLatestAlertDialog());

		for (int i = 0; i < 3; i++) {
			// Three gallery shares bring the count from 0 back to three, so the gallery's resume
			// shows a new dialog.
			click(screens[2], R.id.gallery_mail_button);
		}
		galleryController.pause().resume();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(later, rate);
		// The positive button opens the store page for the app's package and sets RATING_RATED.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(screens[2]).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.cyvitix.mini", store.getDataString());
		assertTrue(PreferenceUtil.getBoolean(screens[2], "RATING_RATED", false));
	}

	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Each call takes the next started intent off the screen's queue, or gives null if there
		// is none, so each click sees its own intent.
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * A depth-first search of the view tree for the first WebView. Returns null if there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof test in the loop condition also guards the cast, so views that are not
		// groups never enter the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
