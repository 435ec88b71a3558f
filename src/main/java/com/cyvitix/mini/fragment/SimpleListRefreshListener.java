/*
 * Pull-to-refresh callback for the simple article list: it logs a tracking event labelled
 * "Simple", then hands over to the fragment's refresh(), which decides whether a reload starts.
 */
package com.cyvitix.mini.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyvitix.mini.util.GAUtil;

final class SimpleListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	final MainFragment fragment;

	SimpleListRefreshListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		GAUtil.trackEvent("New", "PullToRefresh", "Simple", -1, fragment.getActivity().getApplication());
		fragment.refresh();
	}
}
