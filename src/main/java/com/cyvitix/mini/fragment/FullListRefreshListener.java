/*
 * Pull-to-refresh callback for the full article list: it logs a tracking event labelled "-1", then
 * hands over to the fragment's refresh(), which decides whether a reload actually starts.
 */
package com.cyvitix.mini.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cyvitix.mini.util.GAUtil;

final class FullListRefreshListener
implements PullToRefreshBase.OnRefreshListener<ListView>{

	final MainFragment fragment;

	FullListRefreshListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		GAUtil.trackEvent("New", "PullToRefresh", "-1", -1, fragment.getActivity().getApplication());
		fragment.refresh();
	}
}
