/*
 * Tests the Twitter link of the settings screen and the tweet screen against StubServer, which is
 * reset before each test. connect() walks through sign-in: tapping the Twitter row makes
 * SettingActivity start TwitterSettingActivity for a result, the sign-in URL from that intent is
 * fetched without following redirects, the redirect target is given to the web view's client as a
 * finished page, and the returned result is handed back to settings until its connected icon
 * shows. The tests then check storing and clearing the token, a toast when the server is down,
 * posting an edited tweet and a refused stored token.
 */
package com.cyvitix.mini.activity;

import static com.cyvitix.mini.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.util.PreferenceUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 30 and the end of 24: Twitter connect and disconnect from the settings screen against the
 * Twitter stand-in, and the tweet screen posting to it.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterConnectTest {
	/**
	 * Shared server; tests set its down flag and read the tweets it received.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.reset();
	}

	/**
	 * Both icons must agree: the connected icon visible and the disconnected one not, so a
	 * half-updated row does not count as connected.
	 */
	private static boolean connected(SettingActivity settings) {
		return settings.findViewById(R.id.iv_twitter_connected).getVisibility() == View.VISIBLE
				&& settings.findViewById(R.id.iv_twitter_disconnected).getVisibility() != View.VISIBLE;
	}

	/** Taps the Twitter row and signs in on the page the web view is sent to. */
	private static SettingActivity connect() throws Exception {
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_twitter_row).performClick();
		final IntentForResult[] started = new IntentForResult[1];
		// The one-element array lets the polling lambda hand the started intent out, since a
		// lambda may only capture effectively final locals.
		waitUntil(() -> (started[0] = shadowOf(settings).getNextStartedActivityForResult()) != null);
		assertEquals(TwitterSettingActivity.class.getName(), started[0].intent.getComponent().getClassName());
		// Request code 1 is kept because receiveResult below must be paired with this same started
		// intent.
		assertEquals(1, started[0].requestCode);

		// The web view loads no page here: the stand-in's sign-in page is fetched as it would be,
		// and the page it redirects to is handed to the activity's WebViewClient.
		TwitterSettingActivity web = Robolectric.buildActivity(TwitterSettingActivity.class, started[0].intent).setup().get();
		HttpURLConnection page = (HttpURLConnection) new URL(started[0].intent.getStringExtra("url")).openConnection();
		// Redirects are not followed, so the Location header, which is the callback URL with its
		// query, can be read instead of fetched.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback.startsWith(settings.getString(R.string.callback_url)));
		WebView webView = (WebView) web.findViewById(R.id.twitter_web);
		// Reporting the callback page as finished is what makes the sign-in activity finish with
		// RESULT_OK, as checked next.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

		// Delivers the sign-in result to the settings screen as if the started activity had
		// returned it.
		shadowOf(settings).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		// Polled, because the connected icon only changes once settings has finished handling the
		// result.
		waitUntil(() -> connected(settings));
		return settings;
	}

	@Test
	public void connectStoresTheTokenAndDisconnectForgetsIt() throws Exception {
		SettingActivity settings = connect();
		// The stored access token carries the "4242-" prefix the server issues.
		assertTrue(PreferenceUtil.getString(settings, "TWITTER_ACCESS_TOKEN").startsWith("4242-"));

		// Tapping the row while connected disconnects at once: the icons flip and the stored token
		// becomes the empty string.
		settings.findViewById(R.id.ll_twitter_row).performClick();
		assertFalse(connected(settings));
		assertEquals("", PreferenceUtil.getString(settings, "TWITTER_ACCESS_TOKEN"));
	}

	@Test
	public void failedRequestTokenShowsToast() throws Exception {
		// With the server down the request-token step fails, so only a toast appears and no
		// sign-in screen is started.
		server.setDown(true);
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_twitter_row).performClick();
		waitUntil(() -> "Fail Twitter connection.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
		assertFalse(connected(settings));
	}

	@Test
	public void tweetPostsTheEditedTextAndCloses() throws Exception {
		connect();
		// The tweet text arrives as an extra and must show unchanged in the edit field before it
		// is edited.
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, new Intent().putExtra("ARTICLE_ID", "902")
				.putExtra("TWITTER_TWEET", "Summer guide http://x/902  #cyvitix")).setup().get();
		EditText text = (EditText) tweet.findViewById(R.id.tweet_text);
		assertEquals("Summer guide http://x/902  #cyvitix", text.getText().toString());
		text.setText("Must read: Summer guide http://x/902  #cyvitix");
		tweet.findViewById(R.id.tweet_button).performClick();
		waitUntil(() -> tweet.isFinishing());
		// Exactly one tweet, the edited text rather than the extra, must reach the server.
		assertEquals(Arrays.asList("Must read: Summer guide http://x/902  #cyvitix"), server.getTweets());
		assertEquals(tweet.getString(R.string.text_tweet_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedTokenShowsFailureAndStays() throws Exception {
		// A token the server refuses is stored directly, without connect(); pressing tweet must
		// then show the failure toast, keep the screen open and post nothing.
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "TWITTER_ACCESS_TOKEN", "4242-forged");
		PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "TWITTER_ACCESS_SECRET", "secret");
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, new Intent().putExtra("TWITTER_TWEET", "never posted"))
				.setup().get();
		tweet.findViewById(R.id.tweet_button).performClick();
		waitUntil(() -> tweet.getString(R.string.text_tweet_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tweet.isFinishing());
		assertTrue(server.getTweets().isEmpty());
	}
}
