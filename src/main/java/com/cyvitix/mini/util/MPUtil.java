/*
 * Sends events to Mixpanel through one MixpanelAPI instance held in a static field and created on
 * first use, naming each event by its page and attaching the action and label as properties. Any
 * exception raised while tracking is caught. stopSession flushes queued events and drops the
 * instance, so the next track call creates it again.
 */
package com.cyvitix.mini.util;

import android.app.Application;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MPUtil {
	
	public static final String TOKEN = "YOUR_MIXPANEL_TOKEN";
	
	private static MixpanelAPI mixpanelAPI;

	/**
	 * Mixpanel EVENT送信
	 * @param page
	 * @param action
	 * @param label
	 * @param application
	 */
	public static void track(String page, String action, String label, Application application){
		String eventName = page + ":" + action + ":" + label;
    	try {
	    	if (mixpanelAPI == null) {
	    		mixpanelAPI = MixpanelAPI.getInstance(application, TOKEN);
			}
	    	JSONObject jsonObject = new JSONObject();
	    	jsonObject.put("action", action);
	    	jsonObject.put("label", label);
			mixpanelAPI.track(page, jsonObject);
    	} catch (Exception e) {
			e.getMessage();
		}
    }
    
    /**
     * アプリ終了フラグを配信する.
     */
    public static void stopSession() {
    	try {
    		if(mixpanelAPI != null) {
    			mixpanelAPI.flush();
    		}
    		mixpanelAPI = null;
    	} catch (Exception e) {
		}
    }
}
