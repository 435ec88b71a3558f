/*
 * Splash screen that first flushes stored page views: the comma-separated article ids in the
 * "PV_COUNT_UP" preference are sent as a JSON array in a background request, and the preference is
 * then cleared. After 500 ms it opens the tutorial on first boot, or the main screen otherwise,
 * and then finishes itself. A back press during the wait still lets the splash finish but skips
 * the launch, and onDestroy cancels a launch that is still pending.
 */
package com.cyvitix.mini.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.cyvitix.mini.util.StringUtil;
import com.cyvitix.mini.ws.util.TomWsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * スプラッシュ画面を出力する
 * 
 */
public class SplashActivity extends Activity {
	
	private JSONObject articleIdsPayload;
	private boolean backPressed = false;
	/** Runs the delayed launch; onDestroy drops it, so a splash that is gone starts nothing. */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		String pvCountUp = PreferenceUtil.getString(this, "PV_COUNT_UP");
		if(!StringUtil.isEmpty(pvCountUp)) {
			
			// For example, "12,34" becomes {"article_ids":["12","34"]}, which is posted by
			// PostPageViewTask.
			String[] articleIdList = pvCountUp.split(",");
			
			articleIdsPayload = new JSONObject();
			JSONArray articleIds = new JSONArray();
			for(String a_id: articleIdList) {
				articleIds.put(a_id);
			}
			
			try {
				articleIdsPayload.put("article_ids", articleIds);
				new PostPageViewTask().execute();
				
			} catch (JSONException e) {
				
			} finally {
				// The preference is cleared in finally, so stored ids are dropped even if building
				// the JSON failed and nothing was sent.
				PreferenceUtil.putString(this, "PV_COUNT_UP", "");
				
			}
			
		}

		// A missing flag counts as first boot, because the default is true.
		boolean firstBootFlag = PreferenceUtil.getBoolean(this,
				"FIRST_BOOT_FLAG", true);
		
		if (firstBootFlag) {
			launchAfterDelay(new Intent(this, TutorialActivity.class));
		} else {
			launchAfterDelay(new Intent(this, MainActivity.class));
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}


	@Override
	protected void onResume() {
		GAUtil.trackPageView("/splash", getApplication());
		super.onResume();		
	}

	@Override
	protected void onStop() {
		super.onStop();		
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The flag is set for any back key event, whether down or up. The pending launch reads
			// it when it runs.
			backPressed = true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void launchAfterDelay(final Intent intent) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// finish() runs whether or not the next screen was started, so pressing back
				// during the splash closes it after the delay.
				if (!backPressed) {
					startActivity(intent);
				}
				finish();
			}
		}, 500);
	}
	
	final class PostPageViewTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// articleIdsPayload is read here on the background thread. The task is only started
			// after the payload has been filled in.
			TomWsUtil.requestPostPV(getApplicationContext(), articleIdsPayload);
			return null;
		}
	}

}
