/*
 * Lets the user edit a prefilled tweet and post it through the Twitter client from TwitterUtil.
 * The post runs off the main thread, and the screen closes only when it succeeds. Taps and focus
 * on the text box are tracked with the article id from the intent as label.
 */
package com.cyvitix.mini.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetActivity extends SherlockActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private EditText tweetText;
	private Button tweetButton;
	private ImageButton backButton;
	private String initialTweet;
	private String articleId;
	Twitter twitter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_normal);
		setContentView(R.layout.activity_tweet);
		twitter = TwitterUtil.getTwitterInstance(this);

		final Intent intent = getIntent();
		// ARTICLE_ID only labels the tracked events; TWITTER_TWEET prefills the text box and may
		// be null, which leaves the box empty.
		articleId = intent.getStringExtra("ARTICLE_ID");
		initialTweet = intent.getStringExtra("TWITTER_TWEET");

		((TextView) findViewById(R.id.actionbar_title)).setText("Tweet");
		tweetText = (EditText) findViewById(R.id.tweet_text);
		backButton = (ImageButton) findViewById(R.id.actionbar_back_button);
		tweetButton = (Button) findViewById(R.id.tweet_button);
		tweetText.setText(initialTweet);
		tweetText.setOnFocusChangeListener(this);
		tweetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Activity開始
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * Activity再開
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// GA
		final String path = "/twitter/tweet";
		GAUtil.trackPageView(path, getApplication());
	}

	/**
	 * Activity停止
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * クリック時の処理
	 */
	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == tweetButton.getId()) {
			GAUtil.trackEvent("Tweet", "TapTweetButton", articleId, -1, getApplication());
			MPUtil.track("Tweet", "TapTweetButton", articleId, getApplication());
			// The text is read on the main thread when execute is called and handed to
			// doInBackground as args[0].
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(final String... args) {
					try {
						twitter.updateStatus(args[0]);
						return true;
					} catch (final TwitterException e) {
						return false;
					}
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					// On success a toast shows and the screen closes; on failure the screen stays
					// open with the text kept, so the user can retry.
					if (result) {
						ToastUtil.showToast(getApplicationContext(), R.string.text_tweet_success);
						finish();
					} else if (getApplicationContext() != null) {
						ToastUtil.showToast(getApplicationContext(), R.string.text_tweet_failure);
					}
				}
			}.execute(tweetText.getText().toString());
		} else if (id == backButton.getId()) {
			GAUtil.trackEvent("Tweet", "TapBackButton", articleId, -1, getApplication());
			MPUtil.track("Tweet", "TapBackButton", articleId, getApplication());
			finish();
		}
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Tracks only gaining focus, not losing it.
		if (hasFocus) {
			GAUtil.trackEvent("Tweet", "TapTextArea", articleId, -1, getApplication());
			MPUtil.track("Tweet", "TapTextArea", articleId, getApplication());
		}
	}

}
