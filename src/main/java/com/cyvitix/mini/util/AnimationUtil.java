/*
 * Applies duration, repeat mode and repeat count to the given animation and returns that same
 * instance for chaining.
 */
package com.cyvitix.mini.util;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {
	
	static public AlphaAnimation setProperty(AlphaAnimation anim,
			long millis,
			int mode,
			int count) {
		anim.setDuration(millis);
		anim.setRepeatMode(mode);
		anim.setRepeatCount(count);
		return anim;
	}
	
	
}
