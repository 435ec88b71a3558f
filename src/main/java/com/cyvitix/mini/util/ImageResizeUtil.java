/*
 * Turns an image type name into a target width and height in pixels, scaled from the current
 * screen width so that each type keeps a fixed ratio. Most types multiply a base height by the
 * screen width divided by a base width, and several then subtract a shared margin.
 */
package com.cyvitix.mini.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ImageResizeUtil {
	
	/**
	 * Pixels taken off several of the sizes below.
	 */
	private final static int IMAGE_MARGIN = 36;
	
	/**
	 * コンストラクタ
	 */
	private ImageResizeUtil(){
		super();
	}
	
	/**
	 * 画像の種類に応じたリサイズ後のサイズ（幅, 高さ）を返す
	 * @param activity
	 * @param type
	 * @return
	 */
	public static int[] getResizeImageSize(Activity activity, String type) {
		
		// An unknown or null type leaves both entries at 0.
		int[] size = new int[2];

		//TODO::画像のサイズは比率から求めるように改修する
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// On a 1080-pixel-wide screen this gives 1080 by (int)(1.6875 * 400) = 675.
		if("special_image".equals(type) || "article_detail_image".equals(type)) {
			final float imageHeightRatio =  metrics.widthPixels / 640f;
			size[0] = metrics.widthPixels;
			size[1] = (int)(imageHeightRatio * 400);
		} else if("article_image".equals(type)) {
			final float imageHeightRatio =  metrics.widthPixels / 560f;
			//paddingの20px分を差し引く
			size[0] = metrics.widthPixels - IMAGE_MARGIN - 20;
			size[1] = (int)(imageHeightRatio * 326) - IMAGE_MARGIN;
		} else if("article_detail_photo_image".equals(type)) {
			final float imageHeightRatio =  metrics.widthPixels / 270f;
			// The screen width divided by 270, times 270, halved, is half the screen width less
			// the margin, so 1080 gives 540 - 36 = 504 for both sides.
			size[0] = (int)(imageHeightRatio * 270 / 2) - IMAGE_MARGIN;
			size[1] = (int)(imageHeightRatio * 270 / 2) - IMAGE_MARGIN;
		} else if("article_detail_video_image".equals(type)) {
			final float imageHeightRatio =  metrics.widthPixels / 560f;
			size[0] = metrics.widthPixels - IMAGE_MARGIN;
			size[1] = (int)(imageHeightRatio * 316) - IMAGE_MARGIN;
		} else if("article_detail_relatedtag_image".equals(type)) {
			final float imageHeightRatio =  metrics.widthPixels / 560f;
			size[0] = metrics.widthPixels - IMAGE_MARGIN;
			size[1] = (int)(imageHeightRatio * 160) - IMAGE_MARGIN;
		} else if("article_populartag_image".equals(type)) {
			final float imageHeightRatio =  metrics.widthPixels / 600f;
			size[0] = metrics.widthPixels;
			size[1] = (int)(imageHeightRatio * 170);
		}
		return size;
	}

}
