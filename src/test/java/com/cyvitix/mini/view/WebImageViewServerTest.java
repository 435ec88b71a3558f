/*
 * Asks the stub server for the first page of new articles and loads the first image's URL into a
 * WebImageView. The test polls until the load listener has run, then checks the bitmap's scaled
 * size and that the view shows it. A second view with the same URI must show the very same Bitmap
 * right after show().
 */
package com.cyvitix.mini.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.cyvitix.mini.stub.StubServer;
import com.cyvitix.mini.ws.request.WsRequestArticleNew;
import com.cyvitix.mini.ws.util.TomWsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: an image URL of the web API, served on 127.0.0.1, reaches a WebImageView through
 * CachedHttpTask and the memory cache.
 */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewServerTest {

	@Test
	public void galleryImageIsFetchedScaledShownAndThenServedFromTheCache() throws Exception {
		StubServer.shared();
		Context context = RuntimeEnvironment.getApplication();
		WsRequestArticleNew request = new WsRequestArticleNew();
		request.page = "1";
		String uri = TomWsUtil.responseArticleNew(context, request).articleList.get(0).images.get(0).agr;

		final Bitmap[] loaded = new Bitmap[1];
		WebImageView view = new WebImageView(context);
		view.setUri(uri);
		view.setOnLoadListener(bitmap -> loaded[0] = bitmap);
		view.show();
		// Waits at most 500 × 20 ms, about 10 s. The sleep leaves time for the fetch, and idle()
		// runs whatever the load has queued on the main looper, such as the listener call.
		for (int i = 0; i < 500 && loaded[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(loaded[0]);
		assertEquals(480, loaded[0].getWidth()); // 640x480 on the server, scaled to maxImageWidth
		// The aspect ratio is kept: 640 scaled to 480 is a factor of 0.75, and 480 × 0.75 gives
		// 360.
		assertEquals(360, loaded[0].getHeight());
		assertSame(loaded[0], ((BitmapDrawable) view.mImageView.getDrawable()).getBitmap());

		WebImageView again = new WebImageView(context);
		again.setUri(uri);
		again.show();
		// Nothing is idled between show() and this check, so the bitmap must already be set by
		// show() itself, which a new fetch could not do.
		assertSame(loaded[0], ((BitmapDrawable) again.mImageView.getDrawable()).getBitmap());
	}
}
