/*
 * Turns a content URI, optionally filtered by a tag, into a pager of ArticleImageFragment pages.
 * getCount queries the content resolver for the row count on every call and also fills, through
 * SpecialDataStore, the articles list that getItem indexes, so getCount has to run before getItem.
 * getItemPosition marks every page as changed, so after each data set change the pager discards
 * its fragments and recreates them.
 */
package com.cyvitix.mini.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.cyvitix.mini.db.columns.NewSpecialColumns;
import com.cyvitix.mini.ds.cache.SpecialDataStore;
import com.cyvitix.mini.ds.model.ArticleEntry;
import com.cyvitix.mini.fragment.ArticleImageFragment;
import com.cyvitix.mini.util.StringUtil;

import java.util.ArrayList;

/**
 * 記事をページ表示するためのアダプタ
 *
 */
public final class ArticlePagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<ArticleEntry> articles;
	private Context context;
	private Uri uri;
	private String tag;
	private Cursor cursor;
	/**
	 * Count from the previous getCount call. It starts at 0, so a first query that returns zero
	 * rows loads no list.
	 */
	int lastCount = 0;

	public ArticlePagerAdapter(FragmentManager fm, Context context, Uri uri, String tag) {
		super(fm);
		
		this.context = context;
		this.uri = uri;
		this.tag = tag;
	}

	@Override
	public Fragment getItem(int position) {
		return new ArticleImageFragment(articles.get(position));
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			// A non-empty tag limits the rows with TAG=?; otherwise every row at the URI is
			// counted.
			if (!StringUtil.isEmpty(tag)) {
				cursor = context.getContentResolver().query(uri, NewSpecialColumns.COLUMNS, "TAG=?", new String[] {tag}, null);
			} else {
				cursor = context.getContentResolver().query(uri, NewSpecialColumns.COLUMNS, null, null, null);
			}

			count = cursor.getCount(); 

			if (lastCount == count) {
				return count;
			}

			// 件数が変わった場合のみ記事一覧を読み直す
			lastCount = count;
			final SpecialDataStore DS = new SpecialDataStore(context);
			articles = StringUtil.isEmpty(tag) ? DS.queryAll(uri) : DS.queryByTag(uri, tag);
		} finally {
			cursor.close();
		}

		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
