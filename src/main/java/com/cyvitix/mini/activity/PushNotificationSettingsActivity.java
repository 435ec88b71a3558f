/*
 * Shows the push notification settings as a NotificationSettingFragment in SETTING_MODE. The
 * fragment sits in the shared activity_main container, under a custom action bar with a title and
 * a back button. Analytics tracking starts in onStart and stops in onStop, so each visible period
 * is recorded as one activity session. The back button logs a tap event to both analytics services
 * before finishing.
 */
package com.cyvitix.mini.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.fragment.NotificationSettingFragment;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;

public class PushNotificationSettingsActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		// The title and back button are looked up after the custom action bar view is installed,
		// because they belong to that view and not to the content layout.
		getSupportActionBar().setCustomView(R.layout.actionbar_back);

		titleView = (TextView) findViewById(R.id.tv_action_title);
		backButton = (ImageButton) findViewById(R.id.img_action_back);

		titleView.setText("Notification");
		backButton.setOnClickListener(this);

		// The fragment_container id is defined in activity_main, which is why this screen reuses
		// the main activity's layout.
		setContentView(R.layout.activity_main);

		NotificationSettingFragment notificationSettingFragment = new NotificationSettingFragment(NotificationSettingFragment.SETTING_MODE);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, notificationSettingFragment).commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so any other id is
		// ignored.
		if (v.getId() == backButton.getId()) {
			GAUtil.trackEvent("Push Notification Settings", "TapBackButton",
					"-1", -1, getApplication());
			MPUtil.track("Push Notification Settings", "TapBackButton", "-1", getApplication());

			finish();
		}
	}

}
