/*
 * Supplies the two pages of a fragment pager: a TutorialFragment at position 0 and a
 * NotificationSettingFragment in tutorial mode at position 1.
 */
package com.cyvitix.mini.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvitix.mini.fragment.NotificationSettingFragment;
import com.cyvitix.mini.fragment.TutorialFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {

	public MainPagerAdapter(final FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(final int position) {
		if (position == 0) {
			return new TutorialFragment();
		} else if (position == 1) {
			return new NotificationSettingFragment(
					NotificationSettingFragment.TUTORIAL_MODE);
		}
		// Not reached while getCount returns 2; adding a page means changing both methods.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
