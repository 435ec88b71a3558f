/*
 * Shows an About screen with the app version and six tappable links, each opening a URL from a
 * string resource in whatever app handles ACTION_VIEW. onCreate installs the custom action bar,
 * binds the views and sends every click to onClick, which tells the sources apart by view id.
 * Analytics follow the lifecycle: EasyTracker starts in onStart and stops in onStop, and each
 * onResume sends an "/about" page view.
 */
package com.cyvitix.mini.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.error.ServiceException;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;

public class AboutActivity extends SherlockActivity implements OnClickListener {

    private TextView titleView;
    private ImageButton backButton;
    private TextView versionView;
    private TextView linkView1;
    private TextView linkView2;
    private TextView linkView3;
    private TextView linkView4;
    private TextView linkView5;
    private TextView linkView6;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting the options to DISPLAY_SHOW_CUSTOM alone hides the default title and home icon,
		// so the custom layout set next replaces them.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_back);

		setContentView(R.layout.activity_about);

        // 画面上のオブジェクトを変数に格納
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageButton) findViewById(R.id.img_action_back);
        versionView = (TextView) findViewById(R.id.about_version);
        linkView1 = (TextView) findViewById(R.id.about_link_1);
        linkView2 = (TextView) findViewById(R.id.about_link_2);
        linkView3 = (TextView) findViewById(R.id.about_link_3);
        linkView4 = (TextView) findViewById(R.id.about_link_4);
        linkView5 = (TextView) findViewById(R.id.about_link_5);
        linkView6 = (TextView) findViewById(R.id.about_link_6);
        // ページ情報を書き込みます。
        titleView.setText("About");
        try {
			// On ServiceException nothing is written, and the view keeps whatever text the layout
			// gave it.
			versionView.setText(ApplicationUtil.getVersionName(this));
		} catch (ServiceException e) {
		}
        // イベントをリスナーに登録
        backButton.setOnClickListener(this);
        // All six links share this activity as listener, so adding a link needs a field, a lookup,
        // a registration here and a matching branch in onClick.
        linkView1.setOnClickListener(this);
        linkView2.setOnClickListener(this);
        linkView3.setOnClickListener(this);
        linkView4.setOnClickListener(this);
        linkView5.setOnClickListener(this);
        linkView6.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
    	super.onStart();

    	EasyTracker.getInstance().activityStart(this);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on every resume, so coming back from a browser opened by a link counts another
		// "/about" view.
		GAUtil.trackPageView("/about", getApplication());
	}

    @Override
    protected void onStop() {
    	super.onStop();

    	EasyTracker.getInstance().activityStop(this);
    }

    // イベント処理
    public void onClick(View view) {
        // Each branch compares against a bound field's id, so each clickable view needs a distinct
        // id in the layout.
        int id = view.getId();
        Intent intent = null;
        Uri uri = null;

        // 他画面への遷移関連のイベント
        if(id == backButton.getId()) {
            // Google Analytics
            String categoryName = "About";
            String eventName = "TapBackButton";
            // The back tap carries no item data, so label "-1" and value -1 are sent, and both
            // trackers get the same category, event and label.
            String label = "-1";

            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());

            finish();

        } else if(id == linkView1.getId()) {
        	// The URL is read at tap time and handed to the system; this activity stays open
        	// underneath.
        	uri = Uri.parse(getString(R.string.about_url_1));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView2.getId()) {
        	uri = Uri.parse(getString(R.string.about_url_2));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView3.getId()) {
        	uri = Uri.parse(getString(R.string.about_url_3));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView4.getId()) {
        	uri = Uri.parse(getString(R.string.about_url_4));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView5.getId()) {
        	uri = Uri.parse(getString(R.string.about_url_5));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView6.getId()) {
        	uri = Uri.parse(getString(R.string.about_url_6));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        }
    }
}
