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
import com.cyvitix.mini.error.ServiceException;
import com.cyvitix.mini.util.ApplicationUtil;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;

/**
 * About screen: shows the version name, a back button and six links that each open a URL from a
 * string resource.
 */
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

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(2130903084);

		setContentView(2130903040);

        // 画面上のオブジェクトを変数に格納
        titleView = (TextView) findViewById(2131034266);
        backButton = (ImageButton) findViewById(2131034265);
        versionView = (TextView) findViewById(2131034149);
        linkView1 = (TextView) findViewById(2131034150);
        linkView2 = (TextView) findViewById(2131034151);
        linkView3 = (TextView) findViewById(2131034154);
        linkView4 = (TextView) findViewById(2131034153);
        linkView5 = (TextView) findViewById(2131034152);
        linkView6 = (TextView) findViewById(2131034155);
        // ページ情報を書き込みます。
        titleView.setText("About");
        // If the version name cannot be read, the exception is swallowed and the version view
        // keeps its layout text.
        try {
			versionView.setText(ApplicationUtil.getVersionName(this));
		} catch (ServiceException e) {
		}
        // イベントをリスナーに登録
        backButton.setOnClickListener(this);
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

    	// Paired with activityStop in onStop; keep the two in the matching lifecycle callbacks.
    	EasyTracker.getInstance().activityStart(this);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Tracked in onResume, so the page view counts every time the screen comes back to the
		// front, not only on creation.
		GAUtil.trackPageView("/about", getApplication());
	}

    @Override
    protected void onStop() {
    	super.onStop();

    	EasyTracker.getInstance().activityStop(this);
    }

    // イベント処理
    public void onClick(View view) {
        // Clicks are dispatched by comparing view IDs, so the back button and the six links need
        // distinct IDs. A click on any other view does nothing.
        int id = view.getId();
        Intent intent = null;
        Uri uri = null;

        // 他画面への遷移関連のイベント
        if(id == backButton.getId()) {
            // Google Analytics
            String categoryName = "About";
            String eventName = "TapBackButton";
            String label = "-1";

            // The same category, event and label go to both trackers. The value -1 is passed for
            // the event value.
            GAUtil.trackEvent(categoryName, eventName, label, -1, getApplication());
            MPUtil.track(categoryName, eventName, label, getApplication());

            // Back only closes this screen; it sends no result to the caller.
            finish();

        } else if(id == linkView1.getId()) {
        	// Each link opens its URL with ACTION_VIEW, so whichever installed app handles that
        	// URI shows it.
        	uri = Uri.parse(getString(2131099761));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView2.getId()) {
        	uri = Uri.parse(getString(2131099762));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView3.getId()) {
        	uri = Uri.parse(getString(2131099763));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView4.getId()) {
        	uri = Uri.parse(getString(2131099764));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView5.getId()) {
        	uri = Uri.parse(getString(2131099765));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        } else if(id == linkView6.getId()) {
        	uri = Uri.parse(getString(2131099766));
        	intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        }
    }
}
