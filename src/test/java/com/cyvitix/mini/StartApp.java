package com.cyvitix.mini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyvitix.mini.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, points the app at it, launches the
 * app through the manifest's launcher intent under Robolectric and goes where a first-time user
 * goes (splash, the tutorial's two pages, the main screen's New list), printing each screen's
 * visible texts and saving a PNG of each under target/screens/ where the window can be drawn.
 * Not part of the test suite: run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.shared();
		server.reset();
		System.out.println("Stand-in server at " + server.getBaseUrl());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyvitix.mini");
		Activity splash = launch(launch, "splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		Activity tutorial = launch(shadowOf(splash).getNextStartedActivity(), "tutorial, page 1");
		tutorial.findViewById(R.id.tutorial_next_page_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(tutorial, "tutorial, page 2");
		tutorial.findViewById(R.id.finishButton).performClick();

		final Activity main = launch(shadowOf(tutorial).getNextStartedActivity(), null);
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main
				.findViewById(R.id.allArticleListView)).getRefreshableView();
		ScreenTestSupport.waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		show(main, "main screen, New");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent, String name) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		if (name != null) {
			show(activity, name);
		}
		return activity;
	}

	private static void show(Activity activity, String name) {
		// lets the next frames lay out what changed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// drawing first also finishes a pager's scroll, so the texts are those of the page drawn
		String picture;
		try {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File file = new File(dir, name.replaceAll("[^a-zA-Z0-9]+", "-") + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			picture = "saved " + file;
		} catch (Throwable e) {
			picture = "no picture: " + e;
		}
		System.out.println();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		for (String text : ScreenTestSupport.visibleTexts(activity)) {
			System.out.println("  " + text);
		}
		System.out.println("  (" + picture + ")");
	}
}
