// Stand-in for SlidingMenu's SlidingFragmentActivity, which no registry serves: an ActionBarSherlock fragment activity whose content sits in a SlidingMenu.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Puts the content set in onCreate into a SlidingMenu with the menu view given to setBehindContentView.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;
	private View menuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingMenu.attach((ViewGroup) super.findViewById(android.R.id.content));
	}

	/** The menu view. */
	public void setBehindContentView(View view) {
		menuView = view;
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Opens or closes the menu. */
	public void toggle() {
		slidingMenu.toggle();
	}

	/** Also finds the views of the menu view, which is out of the window until onPostCreate. */
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view == null && menuView != null) {
			view = menuView.findViewById(id);
		}
		return view;
	}
}
