/*
 * Runs once at process start. It calls queryAll on six cached data stores, each with its own
 * content URI, and resets the MOVE_ACTIVITY_FLAG preference to false. It then sets up Parse push
 * messaging and last fills in default notification time and type settings where none are stored.
 */
package com.cyvitix.mini.application;

import android.app.Application;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.SplashActivity;
import com.cyvitix.mini.ds.cache.LatestCategoryDao;
import com.cyvitix.mini.ds.cache.NewArticleDao;
import com.cyvitix.mini.ds.cache.SpecialDataStore;
import com.cyvitix.mini.ds.cache.OneCategoryDataStore;
import com.cyvitix.mini.ds.cache.TagDataStore;
import com.cyvitix.mini.ds.cache.TopPostsStore;
import com.cyvitix.mini.util.NotificationUtil;
import com.cyvitix.mini.util.PreferenceUtil;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class TokyoCyviTixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        new NewArticleDao(this).queryAll(NewArticleDao.contentUri);
        new SpecialDataStore(this).queryAll(SpecialDataStore.contentUri);
        new TopPostsStore(this).queryAll(TopPostsStore.contentUri);
        new OneCategoryDataStore(this).queryAll(OneCategoryDataStore.contentUri);
        new LatestCategoryDao(this).queryAll(LatestCategoryDao.contentUri);
        new TagDataStore(this).queryAll(TagDataStore.contentUri);
        PreferenceUtil.putBoolean(this, "MOVE_ACTIVITY_FLAG", false);

        // Parse must be initialized with the application id and client key from resources before
        // the push callback and installation calls below use it.
        Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
        PushService.setDefaultPushCallback(this, SplashActivity.class);
        // Saved in the background, so onCreate does not wait for the server.
        ParseInstallation.getCurrentInstallation().saveInBackground();

        NotificationUtil.saveDefaultNotificationTimeIfEmpty(this.getApplicationContext());
        NotificationUtil.saveDefaultNotificationTypeIfEmpty(this.getApplicationContext());

    }

}
