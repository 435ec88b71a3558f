/*
 * Gets a Twitter OAuth request token off the main thread and opens TwitterSettingActivity at the
 * token's authentication URL. The token is stored on the SettingActivity, which later trades it
 * and the returned verifier for an access token in onActivityResult.
 */
package com.cyvitix.mini.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.util.ToastUtil;

import twitter4j.TwitterException;

final class RequestTokenTask extends AsyncTask<Void, Void, String> {

	final SettingActivity settingActivity;

	RequestTokenTask(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	protected String doInBackground(Void... params) {
		return requestAuthUrl();
	}

	@Override
	protected void onPostExecute(String url) {

		if(!StringUtil.isEmpty(url)) {
			Intent intent = new Intent(settingActivity,
					TwitterSettingActivity.class);
			intent.putExtra("url", url);
			// Request code 1 is the value SettingActivity.onActivityResult checks to identify the
			// Twitter authorization result.
			settingActivity.startActivityForResult(intent, 1);
			
		} else {
			ToastUtil.showToast(settingActivity,
					"Fail Twitter connection.");
		}
		
	}

	private String requestAuthUrl() {
		try {
			// The token has to stay on the activity, because the access-token exchange after
			// authorization needs this same RequestToken.
			settingActivity.requestToken = settingActivity.twitterClient
					.getOAuthRequestToken(settingActivity.callbackUrl);
			return settingActivity.requestToken.getAuthenticationURL();
		} catch (TwitterException e) {
			return null;
		}
	}

}
