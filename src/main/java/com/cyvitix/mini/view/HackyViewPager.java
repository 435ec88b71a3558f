/*
 * ViewPager that runs its standard intercept logic but turns an IllegalArgumentException thrown
 * there into a plain "not intercepted" result.
 */
package com.cyvitix.mini.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * タッチイベントの横取り判定で発生するIllegalArgumentExceptionを無視するViewPager。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			// Returning false leaves the event with the child view instead of failing the touch
			// dispatch.
			return false;
		}
	}

}
