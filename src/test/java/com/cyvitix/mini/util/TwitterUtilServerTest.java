package com.cyvitix.mini.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.net.Uri;

import com.cyvitix.mini.R;
import com.cyvitix.mini.stub.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Jobs 30 and 24 at the level of TwitterUtil: the calls RequestTokenTask, TwitterSettingActivity,
 * SettingActivity and TweetActivity make, against the Twitter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterUtilServerTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.shared();
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	@Test
	public void signInGivesAnAccessTokenThatPostsATweet() throws Exception {
		Twitter twitter = TwitterUtil.getTwitterInstance(activity);
		String callbackUrl = activity.getString(R.string.callback_url);
		RequestToken requestToken = twitter.getOAuthRequestToken(callbackUrl);

		// The authenticate page leads to the callback URL with the token and a verifier.
		HttpURLConnection page = (HttpURLConnection) new URL(requestToken.getAuthenticationURL()).openConnection();
		page.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		assertTrue(callback.toString().startsWith(callbackUrl));
		assertEquals(requestToken.getToken(), callback.getQueryParameter("oauth_token"));

		AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, callback.getQueryParameter("oauth_verifier"));
		TwitterUtil.storeAccessToken(activity, accessToken);
		assertTrue(TwitterUtil.hasAccessToken(activity));

		Status status = TwitterUtil.getTwitterInstance(activity).updateStatus("Summer guide https://x/902  #cyvitix");
		assertEquals("Summer guide https://x/902  #cyvitix", status.getText());
		assertTrue(status.getId() > 0);
	}

	@Test
	public void aTokenTheServiceNeverIssuedIsRefused() {
		TwitterUtil.storeAccessToken(activity, new AccessToken("4242-forged", "secret"));
		try {
			TwitterUtil.getTwitterInstance(activity).updateStatus("never posted");
			fail();
		} catch (TwitterException e) {
			assertEquals(401, e.getStatusCode());
		}
	}
}
