/*
 * Relative layout that leaves one-finger touches to its child views and claims any event with more
 * than one pointer, both when intercepting and when handling it directly.
 */
package com.cyvitix.mini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BreadcrumbRelativeLayout extends RelativeLayout {

    public BreadcrumbRelativeLayout(Context con) {
        super(con);
    }

    public BreadcrumbRelativeLayout(Context con, AttributeSet attr) {
        super(con, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return (event.getPointerCount() > 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (event.getPointerCount() > 1);
    }

}
