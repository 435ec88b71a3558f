// Stand-in for PhotoView's PhotoViewAttacher under its shrunk name b_2: the app calls PhotoView 1.2.4 (served) under other names; hands on to it.
package uk.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView pinch-zoomable.
 */
public class b_2 {

	/** Called on a tap on the view. */
	public interface d {
		void a();
	}

	private final PhotoViewAttacher attacher;

	public b_2(ImageView imageView) {
		attacher = new PhotoViewAttacher(imageView);
	}

	/** update: call after the image changed. */
	public void d() {
		attacher.update();
	}

	/** setOnViewTapListener. */
	public void a(final d listener) {
		attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				listener.a();
			}
		});
	}
}
