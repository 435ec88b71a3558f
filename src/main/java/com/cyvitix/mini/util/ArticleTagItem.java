package com.cyvitix.mini.util;

import android.app.Activity;
import android.view.View;

import com.cyvitix.mini.activity.MainActivity;
import com.cyvitix.mini.fragment.NewsCategoryFragment;

public class ArticleTagItem {

	public static class ArticleTagOnClickListener implements View.OnClickListener {
		
		public ArticleTagOnClickListener(Activity activity, String tag, String currentCategory) {
			this.activity = activity;
			// The tag passed in becomes the category to open. currentCategory, the screen's own
			// category, is used as the tracking event category.
			this.category = tag;
			this.currentCategory = currentCategory;
		}
		
		@Override
		public void onClick(View v) {
			// Only MainActivity can show the category fragment. In any other activity the tap does
			// nothing, and no event is tracked.
			if (activity != null && activity instanceof MainActivity) {
				
				// GA Track
				GAUtil.trackEvent(currentCategory, "TapCategoriesLabel", category, -1, activity.getApplication());
				// The same event category, action and label go to both trackers before the
				// fragment is switched.
				MPUtil.track(currentCategory, "TapCategoriesLabel", category, activity.getApplication());
				
				((MainActivity)activity).showFragmentWithTitle(new NewsCategoryFragment(category), category);	
			}
		}
		
		Activity activity;
		String category;
		String currentCategory;
	}
	
}
