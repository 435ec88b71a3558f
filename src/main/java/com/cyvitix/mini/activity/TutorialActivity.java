/*
 * Hosts a two-page tutorial in a ViewPager fed by MainPagerAdapter, with public methods that jump
 * between the fixed positions 0 and 1 and that leave for MainActivity.
 */
package com.cyvitix.mini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.mini.R;
import com.cyvitix.mini.adapter.MainPagerAdapter;
import com.cyvitix.mini.util.PreferenceUtil;

public class TutorialActivity extends SherlockFragmentActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        getSupportActionBar().hide();
        pager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        MainPagerAdapter adapter = new MainPagerAdapter(fm);
        pager.setAdapter(adapter);
    }

    /**
     * Activity開始
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    /**
     * Activity停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * チュートリアルを次のページに進める
     */
    public final void selectNextPage() {
        // Jumps to the fixed index 1 rather than advancing from the current page, so repeated
        // calls stay on the second page.
        pager.setCurrentItem(1);
    }

    /**
     * チュートリアルを前のページに戻す
     */
    public final void selectPreviousPage() {
        pager.setCurrentItem(0);
    }

    /**
     * チュートリアルを終了する
     */
    public final void finishTutorial() {
        // Sets FIRST_BOOT_FLAG to false; the write after finish() still runs, since finish only
        // schedules the close.
        startActivity(new Intent(TutorialActivity.this, MainActivity.class));
        finish();
        PreferenceUtil.putBoolean(this, "FIRST_BOOT_FLAG", false);
    }

}
