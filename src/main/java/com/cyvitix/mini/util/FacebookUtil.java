/*
 * Wraps Facebook SDK sessions for login, logout and sharing a link to the feed. doFacebookStandBy
 * should run first. It makes sure an active session exists and opens one whose cached token was
 * loaded, because doFacebookLogin reads the active session without a null check. publishStory
 * shows a feed dialog on the active session and reports a cancellation or failure with a toast.
 */
package com.cyvitix.mini.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

public class FacebookUtil {

	private static String[] PERMISSIONS = { "email", "user_birthday" };
	
	/**
	 * Facebook standby for login
	 * 
	 * @param context
	 */
	public static void doFacebookStandBy(Context context) {
		Session session = Session.getActiveSession();
		if (session == null) {
			// With no active session, a new one is created and registered so that later calls find
			// it.
			session = new Session(context);
			Session.setActiveSession(session);
		}
		SessionState ss = session.getState();
		if (ss.equals(SessionState.CREATED_TOKEN_LOADED)) {
			// Only a session restored from a cached token is opened here. The context must be an
			// Activity, or the cast throws a ClassCastException.
			session.openForRead(new Session.OpenRequest((Activity) context));
		}
	}

	/**
	 * Check if facebook is already login
	 * 
	 * @param session
	 * @return boolean true : login, false; not login
	 */
	public static boolean isFacebookLogin(Session session) {
		if (session.isOpened()) {
			return true;
		}

		return false;
	}

	/**
	 * Set permission and login
	 * 
	 * @param activity
	 * @param callback
	 */
	public static void doFacebookLogin(Activity activity, Session.StatusCallback callback) {
		Session session = Session.getActiveSession();

		// An opened or closed session is replaced by a new active session opened with the login UI
		// allowed. Otherwise the existing session is opened asking for the email and user_birthday
		// permissions.
		if (session.isOpened() || session.isClosed()) {
			Session.openActiveSession(activity, true, callback);
		} else {
			Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(callback);
			request.setPermissions(Arrays.asList(PERMISSIONS));
			session.openForRead(request);
		}

	}

	public static void doFacebookLogout(Session session) {
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	public static void publishStory(final Activity activity, String article_link,
			String article_image) {
		Bundle params = new Bundle();
		params.putString("link", article_link);

		// The picture parameter is sent only when an image URL is given.
		if (!StringUtil.isEmpty(article_image)) {
			params.putString("picture", article_image);
		}

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A successful post shows no toast. Only a missing post_id or an error
						// produces one.
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId == null) {
								// User clicked the Cancel button
								Toast.makeText(activity.getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(activity.getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							Toast.makeText(activity.getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		feedDialog.show();

	}
	
	
	private FacebookUtil(){
		
	}
}
