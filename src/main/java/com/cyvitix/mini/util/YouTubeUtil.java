package com.cyvitix.mini.util;

import android.content.Intent;
import android.net.Uri;

/**
 * YouTube アプリで動画を再生する.
 */
public final class YouTubeUtil {

	private YouTubeUtil() {
	}

	/**
	 * The intent only a YouTube app handles; where none is installed, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static Intent getYouTubeIntent(String videoId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
	}
}
