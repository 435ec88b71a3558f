package com.cyvitix.mini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Helpers for screen tests: the texts a user sees, and waiting for the app's AsyncTasks, which
 * finish on a background thread and post their results to the main looper.
 */
public final class ScreenTestSupport {
	private static final long TIMEOUT_MILLIS = 10000;

	private ScreenTestSupport() {
	}

	/** The texts of the TextViews (buttons included) shown within the activity's window, in order. */
	public static List<String> visibleTexts(Activity activity) {
		final List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			final CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + TIMEOUT_MILLIS + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** waitUntil, with the main looper's clock running on so that layout frames and delayed posts come too. */
	public static void await(Callable<Boolean> shown) throws Exception {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return shown.call();
		});
	}

	/** The rows of a list that hold data: its header and footer rows not counted. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls to the end of the list, again while nothing comes, until it holds that many rows. */
	public static void scrollUntil(final ListView list, int rows) throws Exception {
		waitUntil(() -> {
			list.setSelection(list.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout; the footer shows 100 ms after a page
			return rows(list) >= rows;
		});
	}

	/** A user's pull: a finger pressed near the top of the pull-to-refresh view and dragged down. */
	public static void pullDown(View pull) {
		final long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/**
	 * Runs the main looper until no AsyncTask is queued or running. Call it after a test (@After):
	 * a task still running would otherwise end in the next test and store its rows there.
	 */
	public static void waitForTasks() throws Exception {
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}
}
