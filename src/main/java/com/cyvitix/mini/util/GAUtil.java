/*
 * Sends page views and events to Google Analytics through one tracker held in static fields, which
 * is built on first use from the application and the ga_key string resource. Each call logs its
 * data before sending, and any exception raised while building or sending is caught, so tracking
 * never reaches the caller. stopSession clears both fields, so the next call builds them again.
 */
package com.cyvitix.mini.util;

import android.app.Application;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.cyvitix.mini.R;

/**
 * Google Analyticsに関するユーティリティクラスです.
 * 
 * @hide
 */

public class GAUtil {
    private static Tracker  tracker;
    private static GoogleAnalytics analytics;
    
    /**
     * ページビュー送信
     * @param pageName
     * @param application
     */
    public static void trackPageView(String pageName, Application application){
    	Log.i("GAPV", pageName);
    	try {
	    	if (analytics == null || tracker == null) {
				analytics = GoogleAnalytics.getInstance(application);
				String key = application.getString(R.string.ga_key);
				tracker = analytics.getTracker(key);
			}
			tracker.sendView(pageName);	
    	} catch (Exception e) {
			e.getMessage();
		}
    }
    
    public static void trackEvent(String category, String action, String label, int value, Application application){
    	Log.i("GAE", category + ":" + action + ":" + label + ":" + value);
    	
    	try {
	    	// Only the tracker is checked here, so after stopSession either method rebuilds both
	    	// fields.
	    	if (tracker == null) {
				analytics = GoogleAnalytics.getInstance(application);
				String key = application.getString(R.string.ga_key);
				tracker = analytics.getTracker(key);
			}
	    	// The int value is widened to long because sendEvent takes a long.
	    	tracker.sendEvent(category, action, label, (long) value);
    	} catch (Exception e) {
			e.getMessage();
		}
    }
    
    /**
     * トラッカーの参照を破棄する.
     */
    public static void stopSession() {
    	try {
    		analytics = null;
    		tracker = null;
    	} catch (Exception e) {
		}
    }

}
