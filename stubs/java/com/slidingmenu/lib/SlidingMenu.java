// Stand-in for SlidingMenu's SlidingMenu, which no registry serves: a plain view holding the content and the menu; the menu is shown at the left when open and GONE when closed.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content and the menu (behind) view. Open, the menu is VISIBLE and fills the
 * width but the behind offset, and the content is moved right beside it; closed, the menu is GONE.
 * There is no dragging: only the activity's toggle and showContent() open and close it.
 */
public class SlidingMenu extends FrameLayout {
	private static final int BEHIND_OFFSET_DP = 60;

	private final FrameLayout content;
	private View menu;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new FrameLayout.LayoutParams(-1, -1));
	}

	/** Sets the menu view, closed. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.rightMargin = behindOffset;
		addView(menu, params);
	}

	/** Moves the children of the activity's content parent into this view and puts this view there. */
	public void attach(ViewGroup contentParent) {
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			content.addView(child);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(-1, -1));
	}

	/** Opens the menu when closed, closes it when open. */
	public void toggle() {
		if (menu != null && menu.getVisibility() == View.VISIBLE) {
			showContent();
		} else if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
	}

	/** Closes the menu. */
	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	/** The shadow width resource was folded away; this stand-in draws no shadow. */
	public void setShadowWidthRes() {
	}

	/** This stand-in draws no shadow. */
	public void setShadowDrawable(int resId) {
	}

	/** The offset resource was folded away, so the offset is this stand-in's own. */
	public void setBehindOffsetRes() {
		behindOffset = dp(BEHIND_OFFSET_DP);
		if (menu != null) {
			((FrameLayout.LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	/** This stand-in does not fade. */
	public void setFadeDegree(float degree) {
	}

	/** This stand-in has no dragging, as mode 2 (none) asks; only the menu button opens the menu. */
	public void setTouchModeAbove(int mode) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		boolean open = menu != null && menu.getVisibility() == View.VISIBLE;
		content.setTranslationX(open ? right - left - behindOffset : 0);
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
