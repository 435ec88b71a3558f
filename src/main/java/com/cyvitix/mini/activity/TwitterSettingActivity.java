/*
 * Loads the page given in the url extra into a WebView and turns a redirect to the app's callback
 * URL into an activity result. Each page is checked when it finishes loading. A URL that begins
 * with the callback_url string is parsed for oauth_token and oauth_verifier. These are returned as
 * RESULT_OK extras when both are non-blank; otherwise the result is RESULT_CANCELED.
 */
package com.cyvitix.mini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.util.StringUtil;

public class TwitterSettingActivity extends Activity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_twitter);

		final Bundle bundle = getIntent().getExtras();
		final String url = bundle.getString("url");

		final WebView webView = (WebView) findViewById(R.id.twitter_web);

		final WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(

			new WebViewClient() {
				@Override
				public void onPageFinished(final WebView view, final String url) {
					super.onPageFinished(view, url);

					if (url != null) {
						// Any other page is ignored, and the WebView keeps following the flow.
						if (url.startsWith(getString(R.string.callback_url))) {
							String oauthToken = null, oauthVerifier = null;

							// Only the text after the first '?' is parsed; a URL with no '?', or
							// one that starts with it, gives null and ends cancelled.
							final String params = url.indexOf('?') > 0 ? url.substring(url.indexOf('?') + 1) : null;

							if (params != null) {
								final String[] keyValues = params.split("&");

								for (final String keyValue : keyValues) {
									// Pairs that do not split into exactly two parts, such as one
									// with no value or a value holding '=', are skipped, and a
									// repeated key keeps its last value. Example:
									// "oauth_token=a&oauth_verifier=b" gives token "a" and
									// verifier "b".
									final String[] keyValueArray = keyValue.split("=");

									if (keyValueArray.length == 2) {
										final String key = keyValueArray[0].trim();

										if ("oauth_token".equals(key)) {
											oauthToken = keyValueArray[1].trim();
										} else if ("oauth_verifier".equals(key)) {
											oauthVerifier = keyValueArray[1].trim();
										}
									}
								}
							}

							// Both values must be present and non-blank for RESULT_OK; either way
							// the screen closes.
							if (StringUtil.isNotBlank(oauthToken) && StringUtil.isNotBlank(oauthVerifier)) {
								final Intent intent = new Intent();
								intent.putExtra("oauth_token", oauthToken);
								intent.putExtra("oauth_verifier", oauthVerifier);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								final Intent intent = new Intent();
								setResult(Activity.RESULT_CANCELED, intent);
								finish();
							}
						}
					}
				}
			});

		webView.loadUrl(url);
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
	 * Activity停止
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
