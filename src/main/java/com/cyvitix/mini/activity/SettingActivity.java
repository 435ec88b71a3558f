/*
 * Settings screen for linking Facebook and Twitter accounts, toggling simple mode and opening the
 * push notification and about screens. Facebook state comes from the active Session, which
 * onCreate restores or creates and which is kept in sync through UiLifecycleHelper and a shared
 * status callback. Twitter linking runs in two stages: RequestTokenTask fetches a request token
 * and opens the authorization screen, then onActivityResult trades the returned verifier for an
 * access token. Each connection change ends in refreshConnectionState, and onClick treats the
 * icons it sets as the current login state when choosing between login and logout.
 */
package com.cyvitix.mini.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.util.FacebookUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.ToastUtil;
import com.cyvitix.mini.util.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SettingActivity extends SherlockActivity implements
		View.OnClickListener {

	private TextView titleView;
	private ImageButton backButton;
	private LinearLayout facebookRow;
	private LinearLayout twitterRow;
	private LinearLayout pushNotificationRow;
	private LinearLayout aboutRow;
	private CheckBox simpleModeCheckBox;
	private ImageView facebookConnectedIcon;
	private ImageView facebookDisconnectedIcon;
	private ImageView twitterConnectedIcon;
	private ImageView twitterDisconnectedIcon;

	private String simpleModeValue;
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * twitterClient, callbackUrl and requestToken are package-private so that RequestTokenTask can
	 * read the client and URL and store the request token here.
	 */
	Twitter twitterClient;
	String callbackUrl;
	RequestToken requestToken;

	/**
	 * This one callback instance is registered in several places (session open, lifecycle helper,
	 * onStart/onStop), so removeCallback in onStop can match the one added in onStart.
	 */
	private final Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setCustomView(R.layout.actionbar_back);

		setContentView(R.layout.activity_setting);

		titleView = (TextView) findViewById(R.id.tv_action_title);
		backButton = (ImageButton) findViewById(R.id.img_action_back);
		facebookRow = (LinearLayout) findViewById(R.id.ll_facebook_row);
		twitterRow = (LinearLayout) findViewById(R.id.ll_twitter_row);
		pushNotificationRow = (LinearLayout) findViewById(R.id.ll_push_notification_row);
		aboutRow = (LinearLayout) findViewById(R.id.ll_about_row);
		simpleModeCheckBox = (CheckBox) findViewById(R.id.cb_simple_mode);
		facebookDisconnectedIcon = (ImageView) findViewById(R.id.iv_facebook_disconnected);
		facebookConnectedIcon = (ImageView) findViewById(R.id.iv_facebook_connected);
		twitterDisconnectedIcon = (ImageView) findViewById(R.id.iv_twitter_disconnected);
		twitterConnectedIcon = (ImageView) findViewById(R.id.iv_twitter_connected);

		simpleModeCheckBox.setOnClickListener(this);

		titleView.setText("Settings");

		backButton.setOnClickListener(this);

		facebookRow.setOnClickListener(this);

		twitterRow.setOnClickListener(this);
		// callbackUrl is passed to the request-token call. The client is built once here and
		// rebuilt after a logout or a cancelled authorization.
		callbackUrl = getString(R.string.callback_url);
		twitterClient = TwitterUtil.getTwitterInstance(this);

		pushNotificationRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);

		// Uses an existing active session if there is one. Otherwise it restores the session from
		// saved state or creates a new one, makes that session active, and opens it silently when
		// a cached token was loaded (CREATED_TOKEN_LOADED), so a past login shows as connected
		// without a prompt.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null,
						statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		// The helper must get onCreate and then every later lifecycle call (resume, pause, save,
		// result, destroy) so the Facebook SDK can follow this activity.
		lifecycleHelper = new UiLifecycleHelper(this, statusCallback);
		lifecycleHelper.onCreate(savedInstanceState);

		refreshConnectionState();

	}

	@Override
	public void onStart() {
		super.onStart();
		// This relies on onCreate having set an active session, which it does whenever none
		// existed.
		Session.getActiveSession().addCallback(statusCallback);

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
		lifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Simple mode is stored as a string: "1" when on and an empty string when off, so any
		// non-empty value checks the box.
		simpleModeValue = PreferenceUtil.getString(getApplicationContext(),
				"SIMPLE_MODE_KEY");
		if (StringUtil.isEmpty(simpleModeValue)) {
			simpleModeCheckBox.setChecked(false);
		} else {
			simpleModeCheckBox.setChecked(true);
		}

		lifecycleHelper.onResume();

		// GA START
		GAUtil.trackPageView("/setting", getApplication());

	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == facebookRow.getId()) {
			Session session = Session.getActiveSession();
			// The visible icon stands for the login state. refreshConnectionState sets exactly one
			// of the two icons per service to VISIBLE, so the disconnected icon being visible
			// means a tap logs in and otherwise a tap logs out.
			if (facebookDisconnectedIcon.getVisibility() == View.VISIBLE) {
				GAUtil.trackEvent("Setting", "TapFacebook", "-1", -1,
						getApplication());
				MPUtil.track("Setting", "TapFacebook", "-1", getApplication());
				GAUtil.trackPageView("/facebook/login", getApplication());
				FacebookUtil.doFacebookLogin(this, statusCallback);
			} else {
				GAUtil.trackEvent("Setting", "CancelFacebookConnect", "-1", -1,
						getApplication());
				MPUtil.track("Setting", "CancelFacebookConnect", "-1", getApplication());
				FacebookUtil.doFacebookLogout(session);

			}
		} else if (viewId == twitterRow.getId()) {
			if (twitterDisconnectedIcon.getVisibility() == View.VISIBLE) {
				GAUtil.trackEvent("Setting", "TapTwitter", "-1", -1,
						getApplication());
				MPUtil.track("Setting", "TapTwitter", "-1", getApplication());
				GAUtil.trackPageView("/twitter/login", getApplication());
				// The Twitter login is finished in onActivityResult once the authorization screen
				// returns with request code 1.
				new RequestTokenTask(this).execute();
			} else {
				GAUtil.trackEvent("Setting", "CancelTwitterConnect", "-1", -1,
						getApplication());
				MPUtil.track("Setting", "CancelTwitterConnect", "-1", getApplication());
				TwitterUtil.doTwitterLogout(this);
				// The client is rebuilt after logout so later requests start from a fresh instance
				// and not one that still holds the old authorization.
				twitterClient = TwitterUtil.getTwitterInstance(this);
				refreshConnectionState();
			}

		} else if (viewId == simpleModeCheckBox.getId()) {

			// The click has already toggled the checkbox, so isChecked() gives the new state that
			// is written to preferences.
			if (simpleModeCheckBox.isChecked()) {
				simpleModeValue = "1";

				GAUtil.trackEvent("Setting", "TapSimpleMode", "Simple", -1,
						getApplication());
				MPUtil.track("Setting", "TapSimpleMode", "Simple", getApplication());

			} else {
				simpleModeValue = "";

				GAUtil.trackEvent("Setting", "TapSimpleMode", "Normal", -1,
						getApplication());
				MPUtil.track("Setting", "TapSimpleMode", "Normal", getApplication());
			}
			PreferenceUtil.putString(getApplicationContext(),
					"SIMPLE_MODE_KEY", simpleModeValue);

		} else if (viewId == backButton.getId()) {
			GAUtil.trackEvent("Setting", "TapBackButton", "-1", -1,
					getApplication());
			MPUtil.track("Setting", "TapBackButton", "-1", getApplication());

			finish();

		} else if (viewId == pushNotificationRow.getId()) {

			GAUtil.trackEvent("Setting", "TapPushNotificationSetting", "-1", -1,
					getApplication());
			MPUtil.track("Setting", "TapPushNotificationSetting", "-1", getApplication());

			Intent intent = new Intent(this,
					PushNotificationSettingsActivity.class);
			startActivity(intent);

		} else if (viewId == aboutRow.getId()) {

			GAUtil.trackEvent("Setting", "TapAbout", "-1", -1,
					getApplication());
			MPUtil.track("Setting", "TapAbout", "-1", getApplication());
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Every result goes to the lifecycle helper first, including the Twitter one, and the
		// Facebook SDK acts on the result codes it recognizes.
		lifecycleHelper.onActivityResult(requestCode, resultCode, intent);

		// Request code 1 is the Twitter authorization screen
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A successful authorization returns the OAuth verifier as the "oauth_verifier"
				// extra.
				String verifier = intent.getExtras().getString(
						"oauth_verifier");
				new AsyncTask<String, Void, AccessToken>() {
					@Override
					protected AccessToken doInBackground(String... verifiers) {
						try {
							// This network call runs in the background. It uses the requestToken
							// stored by RequestTokenTask, so it only works after that task has
							// finished for this activity instance.
							return twitterClient.getOAuthAccessToken(
									requestToken, verifiers[0]);
						} catch (TwitterException e) {
							return null;
						}
					}

					@Override
					protected void onPostExecute(AccessToken accessToken) {
						if (accessToken != null) {
							TwitterUtil.storeAccessToken(SettingActivity.this,
									accessToken);
							refreshConnectionState();
						} else {
							ToastUtil.showToast(SettingActivity.this,
									"Fail Twitter connection.");
						}
					}
				}.execute(verifier);
				break;
			case Activity.RESULT_CANCELED:
				// On cancel the client is rebuilt, dropping the pending request; the next tap
				// starts again from RequestTokenTask.
				twitterClient = TwitterUtil.getTwitterInstance(this);
				break;
			}
		} else {
			// Any request code other than 1 is handed to the Facebook session, such as the one
			// returned after its login screen.
			Session session = Session.getActiveSession();
			session.onActivityResult(this, requestCode, resultCode, intent);
		}

	}

	private final class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			if (exception != null) {
				String exMsg = exception.getMessage();

			}
			if (state.isOpened()) {
				Log.i("TOM", "Facebook Log in");
			} else if (state.isClosed()) {
				Log.i("TOM", "Facebook Log out");
			}
			// Called on every session state change, whether opened, closed or in between, so the
			// Facebook icons always follow the session.
			refreshConnectionState();
		}
	}

	private void refreshConnectionState() {

		if (TwitterUtil.hasAccessToken(this)) {
			twitterDisconnectedIcon.setVisibility(View.GONE);
			twitterConnectedIcon.setVisibility(View.VISIBLE);
		} else {
			twitterConnectedIcon.setVisibility(View.GONE);
			twitterDisconnectedIcon.setVisibility(View.VISIBLE);
		}

		// The Twitter state comes from a stored access token and the Facebook state from the
		// active session, so the two are checked separately.
		if (FacebookUtil.isFacebookLogin(Session.getActiveSession())) {
			facebookDisconnectedIcon.setVisibility(View.GONE);
			facebookConnectedIcon.setVisibility(View.VISIBLE);
		} else {
			facebookConnectedIcon.setVisibility(View.GONE);
			facebookDisconnectedIcon.setVisibility(View.VISIBLE);
		}

	}

}
