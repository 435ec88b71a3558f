/*
 * Pull-to-refresh handler for CategoriesFragment's tag list, the one shown in simple mode: it logs
 * a tracking event labelled "Simple", then calls refresh.
 */
package com.cyvitix.mini.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyvitix.mini.util.GAUtil;

final class SimpleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final CategoriesFragment fragment;
	
	SimpleRefreshListener(CategoriesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		GAUtil.trackEvent("CATEGORIES", "PullToRefresh", "Simple", -1, fragment.getActivity().getApplication());
		fragment.refresh();
	}
}
