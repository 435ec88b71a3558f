/*
 * Holds click listeners that open ArticleDetailActivity with the extras it reads, plus a
 * tweet-text helper. SpecialOnClickListener derives the article id from the pager's current page.
 * ArticleOnClickListener carries ids given at construction and sets a preference flag before
 * starting the activity.
 */
package com.cyvitix.mini.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvitix.mini.activity.ArticleDetailActivity;

public class ArticleItem {

	public static class SpecialOnClickListener implements View.OnClickListener {
		
		public SpecialOnClickListener(Activity activity, ViewPager viewPager, String tag) {
			this.activity = activity;
			this.viewPager = viewPager;
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			// The id is the current page index as text, so page 2 sends "2".
			String idStr = String.valueOf(viewPager.getCurrentItem());
			
			Intent intent = new Intent(activity, ArticleDetailActivity.class);
			intent.putExtra("id", idStr);
			intent.putExtra("tag", tag);
			intent.putExtra("categoryKey", "SPECIAL");
			intent.putExtra("title", "New");

			activity.startActivity(intent);
		}
		
		Activity  activity;
		ViewPager viewPager;
		String    tag;
	}

	public static class ArticleFormatter {
		static public String getTweetText(String title, String articleLink) {
			// If either part is missing, the text falls back to just the hashtag.
			if (title == null || articleLink == null) {
				return " #cyvitix";
			}
			
			// The third argument already starts with a space, so the text reads "title link
			// #cyvitix" with two spaces before the tag.
			return String.format("%s %s %s", title, articleLink, " #cyvitix");			
		}
	}

	public static class ArticleOnClickListener implements View.OnClickListener {
		
		/**
		 * Leaves categorykey, tagKey and headerTitle null, so onClick sends only id, tag and
		 * title.
		 */
		public ArticleOnClickListener(Activity activity, String cid, String tag, String category) {
			this.activity = activity;
			this.id = cid;
			this.tag = tag;
			this.category = category;
		}
		
		public ArticleOnClickListener(Activity activity, String cid, String tag, String category, String categorykey) {
			this.activity = activity;
			this.id = cid;
			this.tag = tag;
			this.category = category;
			this.categorykey = categorykey;
		}
		
		public ArticleOnClickListener(Activity activity, String cid, String tag, String category, String categorykey,String tagKey,String headerTitle) {
			this.activity = activity;
			this.id = cid;
			this.tag = tag;
			this.category = category;
			this.categorykey = categorykey;
			this.tagKey = tagKey;
			this.headerTitle = headerTitle;
		}
		
		@Override
		public void onClick(View v) {
			// Sets the shared MOVE_ACTIVITY_FLAG preference to true on every tap, before the
			// detail screen is started.
			PreferenceUtil.putBoolean(activity, "MOVE_ACTIVITY_FLAG", true);
			
			Intent intent = new Intent(activity, ArticleDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("tag", tag);
			intent.putExtra("title", category);
			// categoryKey is sent only when it is non-empty. tagKey and header_title are sent only
			// when both it and categorykey are non-empty, so fields that a shorter constructor
			// left null are skipped.
			if(!StringUtil.isEmpty(categorykey)){
				intent.putExtra("categoryKey",categorykey);
				if(!StringUtil.isEmpty(tagKey)){
					intent.putExtra("tagKey",tagKey);
					intent.putExtra("header_title",headerTitle);
				}
			}			
			activity.startActivity(intent);
		}
		
		Activity activity;
		String id;
		String tag;
		String category;
		String categorykey;
		String tagKey;
		String headerTitle;
	}
	
}
