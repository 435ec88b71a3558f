package com.cyvitix.mini.util;

import android.content.Context;

/**
 * Keeps list paging positions in preferences, with one key per list. A list with nothing stored
 * reads as DEFAULT_PAGE, so pages count from 1.
 */
public final class APIUtil {

	static private final int DEFAULT_PAGE = 1; 
	
	public static class News {

		
		/**
		 * set current article page of a category
		 * @param context
		 * @param categoryKey
		 * @param page
		 */
		static public void setCategoryPage(Context context, String categoryKey, int page) {
			// The key is built from the category, e.g. categoryKey "SPECIAL" is stored under
			// "NEWS_CATEGORY_PAGE_SPECIAL".
			PreferenceUtil.putInt(context, "NEWS_CATEGORY_PAGE_" + categoryKey, page);
		}

		static public void incrementCategoryPage(Context context, String categoryKey) {
			// For a category with nothing stored, the read falls back to 1, so the first increment
			// stores 2.
			setCategoryPage(context, categoryKey, categoryPage(context, categoryKey) + 1);
		}


		/**
		 * get current article page of a category
		 * @param context
		 * @param categoryKey
		 * @return 
		 */
		static public int categoryPage(Context context, String categoryKey) {
			return PreferenceUtil.getInt(context, "NEWS_CATEGORY_PAGE_" + categoryKey, DEFAULT_PAGE);
		}

		
		
		/**
		 * set current page of the new articles list
		 * @param context
		 * @param page
		 */
		static public void setNewPage(Context context, int page) {
			PreferenceUtil.putInt(context, "NEWS_NEW_PAGE", page);
		}

		
		static public void incrementNewPage(Context context) {
			// Reads and writes the same key as setNewPage, so the first increment on an empty
			// store gives 2.
			PreferenceUtil.putInt(context, "NEWS_NEW_PAGE", newPage(context) + 1);
		}

		/**
		 * get current page of the new articles list
		 * @param context
		 */
		static public int newPage(Context context) {
			return PreferenceUtil.getInt(context, "NEWS_NEW_PAGE", DEFAULT_PAGE);
		}

		
		/**
		 * set current page of the top posts list
		 * @param context
		 * @param page
		 */
		static public void setTopPostsPage(Context context, int page) {
			PreferenceUtil.putInt(context, "NEWS_TOP_POSTS_PAGE", page);
		}

		
		static public void incrementTopPostsPage(Context context) {
			// The first increment with nothing stored yields 2, since the read defaults to page 1.
			PreferenceUtil.putInt(context, "NEWS_TOP_POSTS_PAGE", topPostsPage(context) + 1);
		}

		
		/**
		 * get current page of the top posts list
		 * @param context
		 */
		static public int topPostsPage(Context context) {
			return PreferenceUtil.getInt(context, "NEWS_TOP_POSTS_PAGE", DEFAULT_PAGE);
		}
				
	}
	
	public static class Tag {
		
		/**
		 * set current popular tags page
		 * @param context
		 * @param page
		 */
		static public void setPopularTagsPage(Context context, int page) {
			// Tag keys are separate from the News keys, so the two groups page independently.
			PreferenceUtil.putInt(context, "TAG_POPULAR_TAGS_PAGE", page);
		}
		
		static public void incrementPopularTagsPage(Context context) {
			PreferenceUtil.putInt(context, "TAG_POPULAR_TAGS_PAGE", popularTagsPage(context) + 1);
		}

		/**
		 * get current popular tags page
		 * @param context
		 */
		static public int popularTagsPage(Context context) {
			return PreferenceUtil.getInt(context, "TAG_POPULAR_TAGS_PAGE", DEFAULT_PAGE);
		}
				
	}
}
