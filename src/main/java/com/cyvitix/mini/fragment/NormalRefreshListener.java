/*
 * Pull-to-refresh handler for CategoriesFragment's category list: it logs a tracking event
 * labelled "-1", then calls the fragment's refresh.
 */
package com.cyvitix.mini.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyvitix.mini.util.GAUtil;

final class NormalRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final CategoriesFragment fragment;
	
	NormalRefreshListener(CategoriesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		GAUtil.trackEvent("CATEGORIES", "PullToRefresh", "-1", -1, fragment.getActivity().getApplication());
		fragment.refresh();
	}
}
