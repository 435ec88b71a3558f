/*
 * Hosts the app's main screen: it discards any restored state, sets up crash reporting, places a
 * new MainFragment in the fragment container and sets the sliding menu's touch mode. Other screens
 * are swapped in through showFragmentWithTitle, which also closes the sliding menu. setConnected
 * shows or hides the no-internet message.
 */
package com.cyvitix.mini.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import lib.app.common.shared.core.AppResources;

import com.crittercism.app.Crittercism;
import com.cyvitix.mini.R;
import com.cyvitix.mini.fragment.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {	
	private Fragment contentFragment;

	public MainActivity() {
		super(R.string.title_new);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A restored state is discarded so the content fragment is always built anew
		if (savedInstanceState != null) {
			// Passing null on to super.onCreate means the superclass also gets no saved state to
			// restore from.
			savedInstanceState = null;
			contentFragment = null;
		}

		super.onCreate(savedInstanceState);

		JSONObject onStartSessionParams = new JSONObject();
		try {
			onStartSessionParams.put("includeVersionCode", true);
			onStartSessionParams.put("shouldCollectLogcat", true);
		} catch (JSONException e) {

		}
		// Logcat collection and the version code are requested through the session parameters
		// built just above.
		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",
				onStartSessionParams);

		if (contentFragment == null) {
			contentFragment = new MainFragment();
		}
		// The layout has to be set before the transaction, because the replace targets
		// R.id.fragment_container inside it.
		setContentView(R.layout.activity_main);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, contentFragment).commit();
		
		this.getSlidingMenu().setTouchModeAbove(2);
		
	}

	@Override
	protected void onDestroy() {
		AppResources.release();
		super.onDestroy();
	}
	
	public final void showFragmentWithTitle(Fragment content, String title) {
		this.title.setText(title);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, content).commit();
		// The content pane is revealed 50 ms after the replace is committed, and commit() itself
		// runs asynchronously.
		new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
            	getSlidingMenu().showContent();
            }
        }, 50);
	}

	@Override
	protected final void setConnected(boolean connected) {
		super.setConnected(connected);
		if (connected) {
			super.hideNoInternetMessage();
		} else {
			super.showNoInternetMessage();
		}
	}
}
